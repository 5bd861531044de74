/*
 * Holds screen scale factors and app-wide flags as static fields, and gathers helpers for sizing
 * views, loading and reshaping bitmaps, and formatting values and times. The sizing helpers all go
 * through viewnowscale and paramsscale, which multiply design-pixel sizes by nowscale. nowscale
 * must therefore be set before any of them run; while it is 0 every changed size becomes 0. The
 * text helpers treat the string "null" like a missing value.
 */
package com.drarovan.staticPackage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 全局静态数据与工具方法
 * 尺寸均以750×1334的设计稿像素为单位，乘以nowscale得到屏幕像素；高或宽传0表示不改这一边
 */
public class StaticData {
	public static float nowscale;// 当前屏幕宽度/750
	public static float highscale;// 当前屏幕高度/1334
	public static int screenheight;
	public static boolean hasxiawifi = false;// 是否通过锐捷校园网登录
	public static boolean hasunreadreply = false;// 是否有未读回复
	public static boolean hasunreadmessage = false;// 是否有未读消息

	/**
	 * 按缩放比设置控件的高和宽
	 */
	private static void viewnowscale(View view, int height, int width) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params == null) {
			// A view not yet in a layout has no params; wrap content stays for any side not given.
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		paramsscale(params, height, width);
		view.setLayoutParams(params);
	}

	private static void paramsscale(ViewGroup.LayoutParams params, int height, int width) {
		if (height != 0) {
			// The cast truncates: at nowscale 1.44, 80 becomes 115.
			params.height = (int) (height * nowscale);
		}
		if (width != 0) {
			params.width = (int) (width * nowscale);
		}
	}

	public static void imageviewnowscale(ImageView view, int height, int width) {
		viewnowscale(view, height, width);
	}

	public static void buttonnowscale(Button view, int height, int width) {
		viewnowscale(view, height, width);
	}

	public static void linearlayoutnowscale(LinearLayout view, int height, int width) {
		viewnowscale(view, height, width);
	}

	public static void relativeLayoutnowscale(RelativeLayout view, int height, int width) {
		viewnowscale(view, height, width);
	}

	public static void textviewnowscale(TextView view, int height, int width) {
		viewnowscale(view, height, width);
	}

	public static void viewpaperscarle(ViewPager view, int height, int width) {
		viewnowscale(view, height, width);
	}

	public static void layoutParamsScale(LinearLayout.LayoutParams params, int height, int width) {
		paramsscale(params, height, width);
	}

	/**
	 * 以省内存的方式读取本地图片资源
	 */
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 uses two bytes per pixel and drops alpha.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		InputStream is = context.getResources().openRawResource(resId);
		return BitmapFactory.decodeStream(is, null, opt);
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			// Returns the drawable's own bitmap rather than a copy.
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables without an intrinsic size report -1, so that side falls back to 1 pixel.
		int w = Math.max(drawable.getIntrinsicWidth(), 1);
		int h = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * 居中裁剪成宽高比为width:height的图片，再缩放到width×height
	 */
	public static Bitmap centerSquareScaleBitmap(Bitmap bitmap, int width, int height) {
		if (bitmap == null || width <= 0 || height <= 0) {
			return null;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int cropw = w;
		// Starts from the full width at the wanted ratio; if the image is too short, the full
		// height is used instead. For 400×300 to 100×100, croph 400 exceeds 300, so a 300×300 crop
		// at x 50 is scaled to 100×100.
		int croph = w * height / width;
		if (croph > h) {
			croph = h;
			cropw = h * width / height;
		}
		// For 300×400 to 200×100, croph is 150 and the crop starts at y 125.
		Bitmap crop = Bitmap.createBitmap(bitmap, (w - cropw) / 2, (h - croph) / 2, Math.max(cropw, 1), Math.max(croph, 1));
		return Bitmap.createScaledBitmap(crop, width, height, true);
	}

	/**
	 * 读取本地文件图片，文件不存在返回null
	 */
	public static Bitmap getLoacalBitmap(String path) {
		if (path == null || !new File(path).exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * 保存图片到指定路径
	 */
	public static void savePic(Bitmap bitmap, String path, Context context) {
		if (bitmap == null) {
			return;
		}
		try {
			File file = new File(path);
			if (file.getParentFile() != null) {
				// Creates missing parent directories so the stream can open.
				file.getParentFile().mkdirs();
			}
			FileOutputStream out = new FileOutputStream(file);
			// Always JPEG at quality 90, whatever the path's extension.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
		} catch (Exception e) {
			// Failures are only printed.
			e.printStackTrace();
		}
	}

	public static Typeface getTypeface() {
		return Typeface.DEFAULT;
	}

	/**
	 * 空值显示为空字符串
	 */
	public static String isempty(String str) {
		if (str == null || str.equals("null")) {
			return "";
		}
		return str;
	}

	/**
	 * 数字除以divisor后保留两位小数，divisor为0时不换算
	 */
	public static String priceformat(String number, int divisor) {
		try {
			double value = Double.parseDouble(number);
			if (divisor != 0) {
				value = value / divisor;
			}
			// "1234" with divisor 100 gives "12.34"; DecimalFormat rounds half-even by default.
			return new DecimalFormat("0.00").format(value);
		} catch (Exception e) {
			// Unparseable input goes through isempty, so null and "null" become "".
			return isempty(number);
		}
	}

	/**
	 * 服务器的GMT时间(yyyy-MM-ddTHH:mm:ss.SSSZ)转为本地时间yyyy-MM-dd HH:mm:ss
	 */
	public static String GTMToLocal(String gmtDate) {
		try {
			// The pattern stops at seconds; parse reads from the start and ignores the trailing
			// fraction and zone.
			SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.CHINA);
			gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
			Date date = gmt.parse(gmtDate);
			// Formatted in the device's default time zone, so 08:00:00 GMT shows as 16:00:00 at
			// UTC+8.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(date);
		} catch (Exception e) {
			return gmtDate;
		}
	}

	/**
	 * 本地时间转为“刚刚”“x分钟前”这样的显示
	 */
	public static String getStandardDate(String localDate) {
		try {
			Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(localDate);
			// A time in the future gives a negative count and so shows "刚刚".
			long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
			if (minutes < 1) {
				return "刚刚";
			} else if (minutes < 60) {
				return minutes + "分钟前";
			} else if (minutes < 60 * 24) {
				// 90 minutes gives "1小时前"; each division truncates.
				return minutes / 60 + "小时前";
			} else if (minutes < 60 * 24 * 30) {
				return minutes / 60 / 24 + "天前";
			}
			// From 30 days on, only the yyyy-MM-dd part is shown.
			return localDate.substring(0, 10);
		} catch (Exception e) {
			// Unparseable input is shown as given.
			return localDate;
		}
	}

	/**
	 * 空值显示为0
	 */
	public static String iszore(String str) {
		if (str == null || str.equals("") || str.equals("null")) {
			return "0";
		}
		return str;
	}

	private static Date parsetime(String time) throws Exception {
		// Accepts one or two digits for month, day and hour, in the form "yyyy.M.d H:mm".
		return new SimpleDateFormat("yyyy.M.d H:mm", Locale.CHINA).parse(time);
	}

	/**
	 * 选择的时间是否早于现在
	 */
	public static boolean getBig(String time) {
		try {
			return parsetime(time).getTime() < System.currentTimeMillis();
		} catch (Exception e) {
			// An unparseable time counts as not earlier.
			return false;
		}
	}

	/**
	 * 开始时间是否小于等于结束时间
	 */
	public static boolean getBigtwo(String start, String end) {
		try {
			// Equal times give true; if either time is unparseable the result is false.
			return !parsetime(start).after(parsetime(end));
		} catch (Exception e) {
			return false;
		}
	}
}
