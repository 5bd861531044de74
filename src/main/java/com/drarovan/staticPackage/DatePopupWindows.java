/*
 * Shows a full-screen date-and-time wheel picker as soon as it is constructed, starting from a
 * "year.month.day hour:minute" string. Every wheel change re-reads WheelMain.getTime() and
 * rewrites the title line in the 年月日时分 form, so the title follows the wheels. The finish button
 * writes the picked time into the caller's TextView and closes the popup. If StaticData.getBig
 * rejects the time, a toast appears instead and the popup stays open. Tapping the background
 * closes it without writing anything.
 */
package com.drarovan.staticPackage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.drarovan.timepicker.OnWheelChangedListener;
import com.drarovan.timepicker.ScreenInfo;
import com.drarovan.timepicker.WheelMain;
import com.drarovan.timepicker.WheelView;
import com.drarovan.xiakeschool.R;

public class DatePopupWindows extends PopupWindow{
	/**
	 * Owns the five wheels; the listeners and the finish button read the current choice back
	 * through its getTime().
	 */
	private WheelMain wheelMain;

	@SuppressLint("InflateParams")
	public DatePopupWindows(final Context mContext, View parent,
			String datestr, final TextView txt) {
		super(parent);
		View view = View.inflate(mContext, R.layout.time_select, null);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		this.setOutsideTouchable(false);
		this.setContentView(view);
		showAtLocation(parent, Gravity.TOP, 0, 0);
		update();
		wheelMain = new WheelMain(view, true);

		// mContext must be an Activity; any other Context fails this cast.
		ScreenInfo screenInfo = new ScreenInfo((Activity) mContext);
		wheelMain.screenheight = screenInfo.getHeight();
		// datestr must hold a date and a time separated by one space. With no space, nowdate[1]
		// throws ArrayIndexOutOfBoundsException, and a non-numeric field throws
		// NumberFormatException.
		String[] nowdate = datestr.split(" ");
		// The dot is escaped because split takes a regular expression, in which a bare "." matches
		// every character.
		int year = Integer.valueOf(nowdate[0].split("\\.")[0]);
		// The month goes to the wheels one lower than written (6 becomes 5); the title below adds
		// the 1 back.
		int month = Integer.valueOf(nowdate[0].split("\\.")[1]) - 1;
		int day = Integer.valueOf(nowdate[0].split("\\.")[2]);
		int hour = Integer.valueOf(nowdate[1].split(":")[0]);
		int mins = Integer.valueOf(nowdate[1].split(":")[1]);
		wheelMain.initDateTimePicker(year, month, day, hour, mins);

		final Button finishbtn = (Button) view.findViewById(R.id.timeallbtn);
		final TextView timetitleTxt = (TextView) view
				.findViewById(R.id.timeallTxt);

		StaticData.linearlayoutnowscale(
				(LinearLayout) view.findViewById(R.id.timeback), 439, 0);

		timetitleTxt.setText(year + "年" + (month + 1) + "月" + day + "日 "
				+ hour + "时" + mins + "分");
		

		// The five listeners are identical. Each ignores which wheel moved and rebuilds the title
		// from getTime(), which must return the same dotted-date, space, colon-time shape as
		// datestr.
		wheelMain.wv_day.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				String[] nowdate = wheelMain.getTime().split(" ");
				String[] wheelstr = nowdate[0].split("\\.");
				String[] timestr = nowdate[1].split(":");
				timetitleTxt.setText(wheelstr[0] + "年" + wheelstr[1] + "月"
						+ wheelstr[2] + "日 " + timestr[0] + "时"
						+ timestr[1] + "分");
			}
			
		});
		wheelMain.wv_month.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				String[] nowdate = wheelMain.getTime().split(" ");
				String[] wheelstr = nowdate[0].split("\\.");
				String[] timestr = nowdate[1].split(":");
				timetitleTxt.setText(wheelstr[0] + "年" + wheelstr[1] + "月"
						+ wheelstr[2] + "日 " + timestr[0] + "时"
						+ timestr[1] + "分");
			}
			
		});
		wheelMain.wv_year.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				String[] nowdate = wheelMain.getTime().split(" ");
				String[] wheelstr = nowdate[0].split("\\.");
				String[] timestr = nowdate[1].split(":");
				timetitleTxt.setText(wheelstr[0] + "年" + wheelstr[1] + "月"
						+ wheelstr[2] + "日 " + timestr[0] + "时"
						+ timestr[1] + "分");
			}
			
		});
		wheelMain.wv_hours.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				String[] nowdate = wheelMain.getTime().split(" ");
				String[] wheelstr = nowdate[0].split("\\.");
				String[] timestr = nowdate[1].split(":");
				timetitleTxt.setText(wheelstr[0] + "年" + wheelstr[1] + "月"
						+ wheelstr[2] + "日 " + timestr[0] + "时"
						+ timestr[1] + "分");
			}
			
		});
		wheelMain.wv_mins.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				String[] nowdate = wheelMain.getTime().split(" ");
				String[] wheelstr = nowdate[0].split("\\.");
				String[] timestr = nowdate[1].split(":");
				timetitleTxt.setText(wheelstr[0] + "年" + wheelstr[1] + "月"
						+ wheelstr[2] + "日 " + timestr[0] + "时"
						+ timestr[1] + "分");
			}
			
		});
		

		

		// A tap on the root view closes the popup and leaves txt unchanged.
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		finishbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// When getBig returns true, the toast asks for a time after the current one and
				// the popup stays open.
				if(StaticData.getBig(wheelMain.getTime())){
					Toast.makeText(mContext, "请选择当前时间之后的时间", Toast.LENGTH_SHORT).show();
				}else{
					dismiss();
					// txt receives getTime() verbatim, in the dotted form rather than the 年月日
					// title form.
					txt.setText(wheelMain.getTime());
				}
				
			}
		});

	}

}
