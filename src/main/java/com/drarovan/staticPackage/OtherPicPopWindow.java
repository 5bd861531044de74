/*
 * Shows a full-screen, swipeable viewer for a list of image ids, opening at a given position.
 * initViewPager builds one page per id, each wrapping a GestureImageView, and hands the pages to a
 * PagerAdapter that adds and removes those same views. An image is requested only for the page
 * being shown: once for the starting position, then from onPageSelected whenever a page is
 * selected. A tap closes the viewer. A long press captures the image as drawn and opens
 * SaveWindow, which asks before writing it under the Xiake folder of external storage.
 */
package com.drarovan.staticPackage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarovan.android.GestureImageView;
import com.drarovan.urlget.UrlVO;
import com.drarovan.xiakeschool.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OtherPicPopWindow extends PopupWindow implements
		OnPageChangeListener {

	/**
	 * Page roots, index-aligned with gesimg and urlarr: page i shows the image for urlarr.get(i).
	 */
	private ArrayList<LinearLayout> views;
	private ViewPager viewpager;

	/**
	 * Starts at 1 but is overwritten with the selected position on every page change.
	 */
	private int currentItem = 1; // 当前图片的索引号
	private List<ImageView> dotList;
	private LinearLayout view1;
	private ArrayList<GestureImageView> gesimg;
	// 将GestureImageView作为ViewPager的一个个选项
	private GestureImageView homeviewimg;
	private Uri uri;
	private File mfile;
	private ArrayList<String> urlarr;
	/**
	 * Index into urlarr of the page to open; it must lie within 0..size-1 or the get calls in
	 * initViewPager throw.
	 */
	private int nowpos;
	private Context context;
	private View parent;

	@SuppressLint({ "InflateParams", "NewApi" })
	public OtherPicPopWindow(final Context mContext, View parent,
			ArrayList<String> urlarr, int nowpos) {
		super(parent);
		View view = View.inflate(mContext, R.layout.otherpic_pop_window, null);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		this.setOutsideTouchable(false);
		this.setContentView(view);
		this.setBackgroundDrawable(mContext.getResources().getDrawable(
				R.drawable.popback));
		showAtLocation(parent, Gravity.TOP, 0, 0);
		this.context = mContext;
		this.urlarr = urlarr;
		this.nowpos = nowpos;
		this.parent = parent;
		update();

		viewpager = (ViewPager) view.findViewById(R.id.viewpager);
		initViewPager();
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

	}

	private void initViewPager() {
		viewpager.removeAllViews();
		if (views != null) {
			views.clear();
		}

		views = new ArrayList<LinearLayout>();
		if (gesimg != null) {
			gesimg.clear();
		}
		gesimg = new ArrayList<GestureImageView>();
		LayoutInflater mInflater = LayoutInflater.from(context);
		// With an empty list, no adapter is set and nothing is loaded, so the viewer shows no
		// pages.
		if (urlarr.size() != 0) {
			for (int i = 0, length = urlarr.size(); i < length; i++) {
				view1 = (LinearLayout) mInflater
						.inflate(R.layout.opic_styly, null);
				homeviewimg = (GestureImageView) view1
						.findViewById(R.id.otherbig);
				gesimg.add(homeviewimg); // 动态添加一个LinearLayout，
				// 然后给LinearLayout添加一个ImageView,再给ImageView设置Gesture

				homeviewimg.setTag(i);

				homeviewimg.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
				// Returning true consumes the long press, so the click listener does not also fire
				// and close the viewer.
				homeviewimg.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						// Captures the view as currently drawn, so the saved image is whatever the
						// loader had put on screen at that moment.
						v.buildDrawingCache();
						Bitmap obmp = Bitmap.createBitmap(v.getDrawingCache());
						// Closes any earlier save dialog so at most one is open.
						if (savepop != null) {
							savepop.dismiss();
						}
						savepop = new SaveWindow(context, parent, obmp);
						return true;
					}
				});
				views.add(view1);
			}
			viewpager.setAdapter(new myPagerAdapter());// 设置适配器
			// Set before the page-change listener is attached, so onPageSelected is not called for
			// the starting page; the explicit load below covers it.
			viewpager.setCurrentItem(nowpos);
			viewpager.setOnPageChangeListener(this);
			// 调用异步加载类
			mfile = new File(urlarr.get(nowpos).toString() + ".jpg");
			AsyncImageLoader.setImageViewOtherFromUrl(
					context,
					UrlVO.Host_Url + UrlVO.getimg_Url + "?id="
							+ urlarr.get(nowpos).toString(), gesimg.get(nowpos),
					mfile);
		}
	}

	// 设置一个ViewPager的数据适配器,其中：views是存放图片的数组
	class myPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as the key, so identity comparison is
			// enough.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position));
			return views.get(position);
		}

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	// 当ViewPager中页面的状态发生改变时调用
	@Override
	public void onPageSelected(int position) {
		// pageIndex equals position, so currentItem always ends up as the selected page.
		int pageIndex = position;
		if (position != pageIndex) {
			currentItem = pageIndex;
		} else {
			currentItem = position;
		}
		viewpager.setCurrentItem(currentItem);
		// Requests the image every time a page becomes selected, including pages visited before.
		mfile = new File(urlarr.get(position).toString() + ".jpg");
		AsyncImageLoader.setImageViewOtherFromUrl(
				context,
				UrlVO.Host_Url + UrlVO.getimg_Url + "?id="
						+ urlarr.get(position).toString(), gesimg.get(position),
				mfile);

	}

	/**
	 * Confirmation popup holding the captured bitmap: confirming writes it, and tapping the
	 * background discards it.
	 */
	public class SaveWindow extends PopupWindow {
		private LinearLayout alertcontent;

		private TextView poppayTxt;

		private Button poppaysurebtn;

		public SaveWindow(final Context mContext, View parent,
				final Bitmap obmp) {
			super(parent);
			View view = View.inflate(mContext, R.layout.alert_pop_window, null);
			this.setWidth(LayoutParams.MATCH_PARENT);
			this.setHeight(LayoutParams.MATCH_PARENT);
			this.setFocusable(true);
			this.setOutsideTouchable(false);
			this.setContentView(view);
			showAtLocation(parent, Gravity.TOP, 0, 0);
			update();
			alertcontent = (LinearLayout) view.findViewById(R.id.alertcontent);
			poppayTxt = (TextView) view.findViewById(R.id.poppayTxt);
			poppaysurebtn = (Button) view.findViewById(R.id.poppaysurebtn);

			poppayTxt.setText("是否保存图片");

			StaticData.linearlayoutnowscale(alertcontent, 264, 584);
			StaticData.buttonnowscale(poppaysurebtn, 66, 390);

			poppaysurebtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					File file = new File(Environment
							.getExternalStorageDirectory() + "/Xiake");
					if (!file.exists()) {
						file.mkdirs();
					}

					// Named by the current time in milliseconds, so successive saves get distinct
					// files.
					File newfile = new File(Environment
							.getExternalStorageDirectory()
							+ "/Xiake/"
							+ System.currentTimeMillis() + ".jpg");
					StaticData.savePic(obmp, newfile.getPath(), context);
					dismiss();
				}
			});
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}

	/**
	 * The open SaveWindow, if any, kept so that a new long press can close it first.
	 */
	private SaveWindow savepop;
}
