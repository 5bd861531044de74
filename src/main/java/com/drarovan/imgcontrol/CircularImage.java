/*
 * Draws its image as a circle. onDraw first lets ImageView render the drawable, with its scale
 * type, into an offscreen bitmap of the view's size, then paints a circle filled from that bitmap
 * through a BitmapShader. The offscreen bitmap is kept between draws and rebuilt only when the
 * size changes.
 */
package com.drarovan.imgcontrol;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：先按ImageView原样画到位图，再裁成圆形
 */
public class CircularImage extends ImageView {
	private Bitmap drawbitmap;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircularImage(Context context) {
		super(context);
	}

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircularImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		// Without a drawable or before layout gives a size, nothing is drawn.
		if (getDrawable() == null || w == 0 || h == 0) {
			return;
		}
		// 尺寸变了才重建位图
		if (drawbitmap == null || drawbitmap.getWidth() != w || drawbitmap.getHeight() != h) {
			drawbitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		}
		// Clears the previous frame to transparent so areas the image does not cover stay empty.
		drawbitmap.eraseColor(0);
		super.onDraw(new Canvas(drawbitmap));
		paint.setShader(new BitmapShader(drawbitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		// A 100×60 view gets a circle of radius 30 centred at (50, 30).
		canvas.drawCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, paint);
	}
}
