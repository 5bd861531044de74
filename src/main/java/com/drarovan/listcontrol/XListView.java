/*
 * A ListView with a pull-to-refresh header and a load-more footer, each a TextView whose height is
 * set directly. onTouchEvent follows the finger: dragging down at the top grows the header,
 * dragging up at the bottom adds to pullup, and on release each either starts its action or falls
 * back. The refreshing and loading flags block new actions until stopRefresh or stopLoadMore is
 * called, and the listener receives onRefresh and onLoadMore.
 */
package com.drarovan.listcontrol;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的列表；头部占第0项，底部在最后
 */
public class XListView extends ListView {
	/**
	 * Finger movement is divided by this, so a 90 px drag moves the header 50 px.
	 */
	private static final float ratio = 1.8f;// 拖动阻尼
	private TextView headerTxt, footerTxt;
	private int refreshheight;// 头部拉过此高度松开即刷新
	private int footerheight;
	/**
	 * -1 means no position is recorded for the current gesture.
	 */
	private float lasty = -1;
	private float pullup = 0;// 底部上拉的距离
	private boolean pullrefresh = true, pullload = false;
	private boolean refreshing = false, loading = false;
	private String refreshtime = "";
	private IXListViewListener listener;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		// Heights are in pixels: 60 dp is 120 px at density 2.
		refreshheight = (int) (60 * density);
		footerheight = (int) (50 * density);
		// 头部、底部都包一层LinearLayout，才能把高度设为0
		headerTxt = addtxt(context, true);
		footerTxt = addtxt(context, false);
		footerTxt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startloadmore();
			}
		});
		setheader(0, "下拉刷新");
		// The footer starts collapsed, with load-more off.
		setPullLoadEnable(false);
	}

	private TextView addtxt(Context context, boolean header) {
		LinearLayout content = new LinearLayout(context);
		TextView txt = new TextView(context);
		txt.setGravity(Gravity.CENTER);
		txt.setTextColor(0xFF666666);
		content.addView(txt, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		// 不可选，点击不会当作列表项
		if (header) {
			// isSelectable false keeps item clicks from firing for the header or footer.
			addHeaderView(content, null, false);
		} else {
			addFooterView(content, null, false);
		}
		return txt;
	}

	private void setheight(TextView txt, int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) txt.getLayoutParams();
		lp.height = height;
		txt.setLayoutParams(lp);
	}

	private void setheader(int height, String state) {
		setheight(headerTxt, height);
		// Adds a second line with the refresh time once one has been set.
		headerTxt.setText(refreshtime.equals("") ? state : state + "\n最近更新：" + refreshtime);
	}

	public void setPullRefreshEnable(boolean enable) {
		pullrefresh = enable;
		if (!enable) {
			setheader(0, "下拉刷新");
		}
	}

	public void setPullLoadEnable(boolean enable) {
		pullload = enable;
		setheight(footerTxt, enable ? footerheight : 0);
		footerTxt.setText("查看更多");
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setRefreshTime(String time) {
		refreshtime = time;
		// Keeps the current header height so setting the time does not move the header.
		setheader(headerTxt.getLayoutParams().height, refreshing ? "正在刷新..." : "下拉刷新");
	}

	public void stopRefresh() {
		refreshing = false;
		setheader(0, "下拉刷新");
	}

	public void stopLoadMore() {
		loading = false;
		footerTxt.setText("查看更多");
	}

	private void startrefresh() {
		refreshing = true;
		setheader(refreshheight, "正在刷新...");
		if (listener != null) {
			listener.onRefresh();
		}
	}

	private void startloadmore() {
		// Ignored while loading or when load-more is off, whether started by a tap or by pulling.
		if (!pullload || loading) {
			return;
		}
		loading = true;
		footerTxt.setText("正在加载...");
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int headh = headerTxt.getLayoutParams().height;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lasty = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// 按下可能被子项收走，第一次移动时补记
			if (lasty == -1) {
				lasty = ev.getRawY();
			}
			float dy = (ev.getRawY() - lasty) / ratio;
			lasty = ev.getRawY();
			// While the header is showing, upward moves also land here, so the header can be
			// pushed back.
			if (pullrefresh && !refreshing && getFirstVisiblePosition() == 0 && (headh > 0 || dy > 0)) {
				// 在顶部下拉：拉高头部
				headh = Math.max(0, (int) (headh + dy));
				setheader(headh, headh >= refreshheight ? "松开刷新" : "下拉刷新");
				setSelection(0);
				// Consumes the move so the ListView does not scroll while the header is dragged;
				// setSelection(0) keeps the top row pinned.
				return true;
			} else if (pullload && !loading && getLastVisiblePosition() == getCount() - 1 && (pullup > 0 || dy < 0)) {
				// 在底部上拉
				pullup = Math.max(0, pullup - dy);
				footerTxt.setText(pullup >= footerheight ? "松开加载" : "查看更多");
			}
			break;
		// Every action other than down and move lands here, including up and cancel.
		default:
			// 松开：够高则刷新或加载，否则收起
			lasty = -1;
			if (!refreshing && headh > 0) {
				if (pullrefresh && headh >= refreshheight) {
					// Sets the header to the refresh height, so a header pulled to 100 settles at
					// 60 while refreshing.
					startrefresh();
				} else {
					setheader(0, "下拉刷新");
				}
				// 下拉的移动没交给ListView：抬手不能当作点了手指下的那一行
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			if (pullup > 0) {
				if (pullup >= footerheight) {
					startloadmore();
				} else if (!loading) {
					footerTxt.setText("查看更多");
				}
				// Reset for the next gesture whether or not loading started.
				pullup = 0;
			}
			break;
		}
		// May pass on the event turned into a cancel above.
		return super.onTouchEvent(ev);
	}

	/**
	 * 刷新和加载更多的回调
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
