/*
 * A custom View that draws an adapter's string items in fixed-height rows, with the current item
 * centred between two lines and its neighbours above and below. Touch drags build up a pixel
 * offset. Each time the offset passes half a row, drag calls move, which calls setCurrentItem,
 * which notifies the changing listeners. When the finger lifts, the offset returns to zero, so the
 * wheel snaps to the current item. Subclasses hook into the drag start and end through
 * onscrollstart and onscrollend.
 */
package com.drarovan.timepicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮：中间显示当前项，上下显示相邻项；上下拖动换项，松手停在最近的一项
 */
public class WheelView extends View {
	private WheelAdapter adapter;
	private int currentitem = 0;
	private boolean cyclic = false;
	private String label = "";
	/**
	 * Pixel shift of the drawn rows during a drag; positive means dragged downward. It stays
	 * within about half a row and goes back to 0 on release.
	 */
	private float offset = 0;// 拖动中的偏移
	/**
	 * Y position of the previous touch event, used to turn each move into a small delta.
	 */
	private float lasty;
	/**
	 * Makes onscrollstart fire once per gesture, on the first move, and onscrollend only if a move
	 * happened.
	 */
	private boolean scrolling = false;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private List<OnWheelChangedListener> changinglisteners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context) {
		super(context);
		init();
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		paint.setTextAlign(Paint.Align.CENTER);
		// The default size is 18 scaled pixels; WheelMain may later override it with setTextSize.
		paint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// A new adapter changes the widest item and the item count, so both layout and drawing are
		// redone.
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	public void setTextSize(float size) {
		paint.setTextSize(size);
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changinglisteners.add(listener);
	}

	public int getCurrentItem() {
		return currentitem;
	}

	/**
	 * 越界时循环滚轮取模，不循环则不变
	 */
	public void setCurrentItem(int index) {
		int count = itemcount();
		if (count == 0) {
			return;
		}
		if (cyclic) {
			// The double modulo also handles negative values; for 12 items, -1 becomes 11 and 13
			// becomes 1.
			index = (index % count + count) % count;
		} else if (index < 0 || index >= count) {
			return;
		}
		// Listeners fire only on a real change, after the new index has been stored, so
		// getCurrentItem inside a listener already returns the new value.
		if (index != currentitem) {
			int old = currentitem;
			currentitem = index;
			invalidate();
			for (OnWheelChangedListener listener : changinglisteners) {
				listener.onChanged(this, old, index);
			}
		}
	}

	/**
	 * 开始、结束拖动时调用，子类用来通知滚动监听
	 */
	protected void onscrollstart() {
	}

	protected void onscrollend() {
	}

	private int itemcount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private int itemheight() {
		// A row is twice the text size; for example, 54-pixel text gives 108-pixel rows.
		return (int) (paint.getTextSize() * 2);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float textwidth = 0;
		for (int i = 0; i < itemcount(); i++) {
			textwidth = Math.max(textwidth, paint.measureText(adapter.getItem(i) + label));
		}
		// Width is the widest item with its label, plus one text size of padding; the height asks
		// for five rows, and resolveSize fits both into the parent's limits.
		int w = (int) (textwidth + paint.getTextSize());
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(itemheight() * 5, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = itemcount();
		int h = itemheight();
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		// 选中区上下两条线
		paint.setColor(0xFFCCCCCC);
		canvas.drawLine(0, cy - h / 2f, getWidth(), cy - h / 2f, paint);
		canvas.drawLine(0, cy + h / 2f, getWidth(), cy + h / 2f, paint);
		// This is the number of rows drawn on each side of the centre, plus one extra so a row can
		// slide in while offset is non-zero. For example, height 540 with row height 108 gives
		// 540/108/2+1 = 3.
		int n = getHeight() / h / 2 + 1;
		for (int i = -n; i <= n && count > 0; i++) {
			int index = currentitem + i;
			if (cyclic) {
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			paint.setColor(i == 0 ? 0xFF333333 : 0xFFAAAAAA);
			// Ascent is negative, so subtracting half of ascent plus descent moves the baseline so
			// the text is vertically centred on its row.
			float y = cy + i * h + offset - (paint.descent() + paint.ascent()) / 2;
			canvas.drawText(adapter.getItem(index) + label, cx, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lasty = event.getY();
			if (getParent() != null) {
				// Stops a scrolling parent from taking over vertical drags that belong to this
				// wheel.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!scrolling) {
				scrolling = true;
				onscrollstart();
			}
			drag(event.getY() - lasty);
			lasty = event.getY();
			break;
		// Any action other than down or move, such as up or cancel, ends the gesture.
		default:
			// 松手：回到当前项的位置
			offset = 0;
			invalidate();
			if (scrolling) {
				scrolling = false;
				onscrollend();
			}
			break;
		}
		// Returning true keeps the move and up events coming to this view for the whole gesture.
		return true;
	}

	/**
	 * 向下拖过半项换上一项，向上拖过半项换下一项
	 */
	private void drag(float dy) {
		int h = itemheight();
		offset += dy;
		// The loops let a fast drag pass several rows at once. For example, with h=100, an offset
		// of 170 moves back twice and ends at -30. The loop stops when move refuses at the end of
		// a non-cyclic list.
		while (offset > h / 2f && move(-1)) {
			offset -= h;
		}
		while (offset < -h / 2f && move(1)) {
			offset += h;
		}
		// 不循环时到头拖不动
		if (Math.abs(offset) > h / 2f) {
			// When move refuses, the leftover offset is capped at half a row, so the edge item
			// shifts by at most half a row.
			offset = offset > 0 ? h / 2f : -h / 2f;
		}
		invalidate();
	}

	private boolean move(int step) {
		int index = currentitem + step;
		// A non-cyclic wheel refuses to step past either end; a cyclic wheel always accepts, and
		// setCurrentItem wraps the index.
		if (itemcount() == 0 || !cyclic && (index < 0 || index >= itemcount())) {
			return false;
		}
		setCurrentItem(index);
		return true;
	}
}
