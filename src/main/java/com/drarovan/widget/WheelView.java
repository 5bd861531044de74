/*
 * Reuses the time-picker wheel for adapters that build views, so it can be used where
 * WheelViewAdapter is expected. setViewAdapter copies each item view's text once into a plain
 * string adapter. The drag hooks of the base class are forwarded to scroll listeners.
 */
package com.drarovan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.TextView;

import com.drarovan.timepicker.WheelAdapter;
import com.drarovan.widget.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 用时间选择的滚轮显示WheelViewAdapter的项，并通知滚动开始、结束
 */
public class WheelView extends com.drarovan.timepicker.WheelView {
	/**
	 * Notified in registration order when a drag starts and when it ends.
	 */
	private List<OnWheelScrollListener> scrollinglisteners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 取出每项视图的文字交给滚轮显示
	 */
	public void setViewAdapter(WheelViewAdapter viewadapter) {
		// Only a snapshot is taken: later changes to the view adapter do not show until this is
		// called again, and a view that is not a TextView shows as an empty string.
		final String[] items = new String[viewadapter.getItemsCount()];
		for (int i = 0; i < items.length; i++) {
			// Null is passed for both convertView and parent, so the adapter has to build a new
			// view for each item.
			View v = viewadapter.getItem(i, null, null);
			items[i] = v instanceof TextView ? ((TextView) v).getText().toString() : "";
		}
		setAdapter(new WheelAdapter() {
			@Override
			public int getItemsCount() {
				return items.length;
			}

			@Override
			public String getItem(int index) {
				return items[index];
			}

			@Override
			public int getMaximumLength() {
				return -1;
			}
		});
	}

	/**
	 * 松手直接停到最近一项，没有滚动动画，插值器不用
	 */
	public void setInterpolator(Interpolator interpolator) {
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollinglisteners.add(listener);
	}

	/**
	 * Called by the base class on the first move of each drag.
	 */
	@Override
	protected void onscrollstart() {
		for (OnWheelScrollListener listener : scrollinglisteners) {
			listener.onScrollingStarted(this);
		}
	}

	/**
	 * Called when the finger lifts or the gesture is cancelled, but only if the gesture actually
	 * moved.
	 */
	@Override
	protected void onscrollend() {
		for (OnWheelScrollListener listener : scrollinglisteners) {
			listener.onScrollingFinished(this);
		}
	}
}
