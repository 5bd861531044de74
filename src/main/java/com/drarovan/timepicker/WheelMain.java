/*
 * Wires five WheelViews found in a layout into a date-and-time picker and reads the selection back
 * as text. Each wheel's item index maps to a value by a fixed offset: year index plus 1900, month
 * and day index plus one, hours and minutes as they are. initDateTimePicker must run before
 * getTime, and screenheight must be set before it if the text size should follow the screen. A
 * shared listener on the year and month wheels keeps the day wheel's range equal to the real
 * length of the chosen month.
 */
package com.drarovan.timepicker;

import android.view.View;

import com.drarovan.xiakeschool.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * 年、月、日、时、分五个滚轮组成的时间选择
 */
public class WheelMain {
	private static final int START_YEAR = 1900, END_YEAR = 2100;
	private boolean hasSelectTime;
	/**
	 * Text size is set only when this is positive; it is read inside initwheel, so assigning it
	 * later has no effect.
	 */
	public int screenheight;
	public WheelView wv_year, wv_month, wv_day, wv_hours, wv_mins;

	public WheelMain(View view, boolean hasSelectTime) {
		this.hasSelectTime = hasSelectTime;
		wv_year = (WheelView) view.findViewById(R.id.year);
		wv_month = (WheelView) view.findViewById(R.id.month);
		wv_day = (WheelView) view.findViewById(R.id.day);
		wv_hours = (WheelView) view.findViewById(R.id.hour);
		wv_mins = (WheelView) view.findViewById(R.id.min);
	}

	/**
	 * month从0起
	 */
	public void initDateTimePicker(int year, int month, int day, int h, int m) {
		// The year wheel covers 1900 to 2100, so the index is the offset from 1900; for example
		// 2026 becomes index 126.
		initwheel(wv_year, START_YEAR, END_YEAR, "年", year - START_YEAR);
		initwheel(wv_month, 1, 12, "月", month);
		// The day range comes from the starting month; for example, year 2024 with month index 1
		// gives 29 days.
		initwheel(wv_day, 1, days(year, month), "日", day - 1);
		initwheel(wv_hours, 0, 23, "时", h);
		initwheel(wv_mins, 0, 59, "分", m);
		// The hour and minute wheels are still set up when hidden, but getTime leaves them out in
		// that case.
		if (!hasSelectTime) {
			wv_hours.setVisibility(View.GONE);
			wv_mins.setVisibility(View.GONE);
		}
		// 年或月变了，日按当月天数重设
		OnWheelChangedListener daylistener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Month indexes start at 0, which matches GregorianCalendar, so the index is
				// passed straight through.
				int max = days(START_YEAR + wv_year.getCurrentItem(), wv_month.getCurrentItem());
				// Clamping before swapping in the new adapter keeps the index valid, because
				// setCurrentItem ignores out-of-range values on a non-cyclic wheel. For example,
				// day index 30 (the 31st) becomes 28 when February has 29 days.
				if (wv_day.getCurrentItem() >= max) {
					wv_day.setCurrentItem(max - 1);
				}
				wv_day.setAdapter(new NumericWheelAdapter(1, max));
			}
		};
		wv_year.addChangingListener(daylistener);
		wv_month.addChangingListener(daylistener);
	}

	private void initwheel(WheelView wheel, int min, int max, String label, int current) {
		wheel.setAdapter(new NumericWheelAdapter(min, max));
		wheel.setLabel(label);
		wheel.setCurrentItem(current);
		// 字号随屏幕高度
		if (screenheight > 0) {
			// For example, a 1920-pixel-high screen gives a text size of 48.
			wheel.setTextSize(screenheight / 40);
		}
	}

	private static int days(int year, int month) {
		// The month is 0-based here, so month 1 means February; the result is 28 to 31.
		return new GregorianCalendar(year, month, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 返回"年.月.日 时:分"，分两位，如2026.12.5 9:05
	 */
	public String getTime() {
		StringBuffer sb = new StringBuffer();
		// For example, indexes 126, 11 and 4 give "2026.12.5". Month and day are not zero-padded.
		sb.append(START_YEAR + wv_year.getCurrentItem()).append(".")
				.append(wv_month.getCurrentItem() + 1).append(".")
				.append(wv_day.getCurrentItem() + 1);
		if (hasSelectTime) {
			int m = wv_mins.getCurrentItem();
			// Only the minutes are padded; hour 9 and minute 5 give "9:05".
			sb.append(" ").append(wv_hours.getCurrentItem()).append(":").append(m < 10 ? "0" + m : "" + m);
		}
		return sb.toString();
	}

	/**
	 * min到max的数字项
	 */
	private static class NumericWheelAdapter implements WheelAdapter {
		private int min, max;

		NumericWheelAdapter(int min, int max) {
			this.min = min;
			this.max = max;
		}

		@Override
		public int getItemsCount() {
			// The range is inclusive, so 1 to 12 gives 12 items.
			return max - min + 1;
		}

		@Override
		public String getItem(int index) {
			return String.valueOf(min + index);
		}

		@Override
		public int getMaximumLength() {
			// This is the digit count of the largest value; for example, 2100 gives 4.
			return String.valueOf(max).length();
		}
	}
}
