/*
 * Draws 27 letters stacked top to bottom in equal cells and maps the touch's vertical position to
 * a cell index. The listener hears each newly touched letter, that letter is drawn highlighted,
 * and lifting or cancelling clears the highlight.
 */
package com.drarovan.staticPackage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 右侧字母导航条，按下或滑到某个字母时通知监听
 */
public class SideletterBar extends View {
	public static String[] letters = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
			"L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };
	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	private Paint paint = new Paint();
	private int choose = -1;

	public SideletterBar(Context context) {
		super(context);
	}

	public SideletterBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.onTouchingLetterChangedListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Integer cell height: a 540 px bar gives 20 px per letter.
		int singleHeight = getHeight() / letters.length;
		paint.setAntiAlias(true);
		paint.setTextSize(Math.max(singleHeight * 0.7f, 1));
		for (int i = 0; i < letters.length; i++) {
			paint.setColor(i == choose ? Color.rgb(0xff, 0x66, 0x00) : Color.rgb(0x33, 0x33, 0x33));
			float x = getWidth() / 2 - paint.measureText(letters[i]) / 2;
			// Each baseline sits at the bottom of its cell.
			canvas.drawText(letters[i], x, singleHeight * (i + 1), paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// With height 540, y 100 gives 100 / 540 × 27 = 5.0, index 5, "F"; indexes outside 0 to 26
		// are ignored below.
		int c = (int) (event.getY() / getHeight() * letters.length);
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			choose = -1;
		} else if (c != choose && c >= 0 && c < letters.length) {
			// Only a change of letter notifies the listener, so sliding within one cell sends one
			// call.
			choose = c;
			if (onTouchingLetterChangedListener != null) {
				onTouchingLetterChangedListener.onTouchingLetterChanged(letters[c]);
			}
		}
		invalidate();
		// Consumes every touch so the bar receives the whole gesture.
		return true;
	}

	/**
	 * 字母变化的回调
	 */
	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}
}
