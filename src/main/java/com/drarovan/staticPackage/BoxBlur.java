/*
 * Blurs a bitmap by averaging each pixel with its neighbours within the radius, first along rows
 * and then along columns. The pixels are copied into an int array, run through blur twice with
 * width and height swapped, and copied into a new ARGB_8888 bitmap; the input bitmap is only read.
 */
package com.drarovan.staticPackage;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 盒式模糊：横向、纵向各平均一次，返回新位图
 */
public class BoxBlur {

	public static Bitmap blurBitmap(Bitmap bitmap, float radius, Context context) {
		if (bitmap == null) {
			return null;
		}
		// Radius is rounded and at least 1: 0.3 becomes 1, a 3-pixel window.
		int r = Math.max(1, Math.round(radius));
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pix = new int[w * h];
		int[] tmp = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		// 每遍按行模糊并转置写出，两遍后方向还原
		blur(pix, tmp, w, h, r);
		// The first pass writes rows as columns of an h-by-w image; blurring its rows blurs the
		// original columns, and the second transpose restores the w-by-h layout.
		blur(tmp, pix, h, w, r);
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		out.setPixels(pix, 0, w, 0, 0, w, h);
		return out;
	}

	/**
	 * 对每行取2r+1个像素的滑动平均（边缘取端点像素），结果写到out的转置位置
	 */
	private static void blur(int[] in, int[] out, int w, int h, int r) {
		int div = 2 * r + 1;
		for (int y = 0; y < h; y++) {
			int row = y * w;
			int a = 0, red = 0, g = 0, b = 0;
			for (int i = -r; i <= r; i++) {
				// Indexes outside the row are clamped, so at r 1 the starting window reads pixels
				// 0, 0 and 1.
				int c = in[row + Math.min(Math.max(i, 0), w - 1)];
				// The unsigned shift keeps alpha in 0 to 255.
				a += c >>> 24;
				red += (c >> 16) & 0xff;
				g += (c >> 8) & 0xff;
				b += c & 0xff;
			}
			for (int x = 0; x < w; x++) {
				// Integer division truncates each channel average.
				out[x * h + y] = ((a / div) << 24) | ((red / div) << 16) | ((g / div) << 8) | (b / div);
				// Slides the window one step: adds the pixel entering on the right and drops the
				// one leaving on the left, both clamped to the row.
				int cin = in[row + Math.min(x + r + 1, w - 1)];
				int cout = in[row + Math.max(x - r, 0)];
				a += (cin >>> 24) - (cout >>> 24);
				red += ((cin >> 16) & 0xff) - ((cout >> 16) & 0xff);
				g += ((cin >> 8) & 0xff) - ((cout >> 8) & 0xff);
				b += (cin & 0xff) - (cout & 0xff);
			}
		}
	}
}
