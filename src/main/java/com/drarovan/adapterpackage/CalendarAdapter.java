/*
 * Builds the day grid for one month in a seven-column view. The constructor works out the shown
 * year and month from the current date plus the two offsets, counts the blank cells before the 1st
 * and the days in the month, and keeps today's day number only when the shown month is the current
 * one. getCount is blanks plus days, and getView turns each position into a day number, leaves
 * blanks empty and colours the cell equal to today.
 */
package com.drarovan.adapterpackage;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarovan.staticPackage.StaticData;
import com.drarovan.xiakeschool.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * 一个月的日历格子：1号前按星期空出（周日起），再排当月各天，今天标出
 */
public class CalendarAdapter extends BaseAdapter {
	private Context context;
	private int showyear, showmonth;// 显示的年月，月从1起
	private int firstday;// 1号前的空格数
	private int daysofmonth;
	private int today = 0;// 今天是几号，不在显示月为0

	/**
	 * 显示的月份 = 当前年月加上jumpYear年、jumpMonth月
	 */
	public CalendarAdapter(Context context, Resources rs, int jumpMonth, int jumpYear,
			int year_c, int month_c, int day_c) {
		this.context = context;
		// GregorianCalendar is lenient by default, so an out-of-range month rolls over: month_c 12
		// with jumpMonth 1 gives month index 12, which reads back as January of the next year.
		Calendar c = new GregorianCalendar(year_c + jumpYear, month_c - 1 + jumpMonth, 1);
		showyear = c.get(Calendar.YEAR);
		showmonth = c.get(Calendar.MONTH) + 1;
		// A month starting on Sunday gets 0 blanks, on Wednesday (DAY_OF_WEEK 4) gets 3, and on
		// Saturday gets 6.
		firstday = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		daysofmonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		if (showyear == year_c && showmonth == month_c) {
			today = day_c;
		}
	}

	public int getShowYear() {
		return showyear;
	}

	public int getShowMonth() {
		return showmonth;
	}

	@Override
	public int getCount() {
		return firstday + daysofmonth;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView daytxt = (TextView) convertView;
		if (daytxt == null) {
			daytxt = (TextView) LayoutInflater.from(context).inflate(R.layout.calendar_item, parent, false);
			// Sets the cell height to 80 design pixels and leaves the width as the layout gives
			// it.
			StaticData.textviewnowscale(daytxt, 80, 0);
		}
		// With 3 blanks, positions 0 to 2 give days -2 to 0 and position 3 gives day 1.
		int day = position - firstday + 1;
		daytxt.setText(day > 0 ? String.valueOf(day) : "");
		// 今天：橙底白字
		daytxt.setBackgroundColor(day == today ? 0xFFFF8C00 : 0x00000000);
		daytxt.setTextColor(day == today ? 0xFFFFFFFF : 0xFF333333);
		return daytxt;
	}
}
