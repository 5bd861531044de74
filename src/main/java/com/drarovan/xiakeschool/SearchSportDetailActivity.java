/*
 * Shows sport search results as a paged list, using the search type and keyword from the launching
 * intent. Each page is fetched on a background thread and passed to the handler, which either
 * rebuilds the list (first page or refresh) or appends to it. The lastid field carries the _id of
 * the last loaded row into the next request's last_id parameter: onLoadMore continues after that
 * row, and onRefresh empties lastid to start over. Tapping a row opens a detail screen for a
 * result, and its reply adjusts that row's think_good_num count in place. Pending replies are
 * dropped on pause and on destroy.
 */
package com.drarovan.xiakeschool;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarovan.adapterpackage.SportAdapter;
import com.drarovan.listcontrol.XListView;
import com.drarovan.staticPackage.AlertWindow;
import com.drarovan.staticPackage.MyApplication;
import com.drarovan.staticPackage.StaticData;
import com.drarovan.urlget.ErrorReport;
import com.drarovan.urlget.Json;
import com.drarovan.urlget.UrLClient;
import com.drarovan.urlget.UrlVO;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Acts as the XListView listener, so pull-to-refresh and load-more gestures arrive as onRefresh
 * and onLoadMore.
 */
public class SearchSportDetailActivity extends BaseActivity implements
		XListView.IXListViewListener {

	private RelativeLayout titlebar; // 标题栏布局
	private LayoutInflater inflater; // 获取布局的
	private TextView bartitleTxt; // 标题文字
	private Button barleftbtn; // 标题左键
	private Button barrightbtn; // 标题右键
	private ImageView wifiimg; // wifi显示
	private AlertWindow alertpop;

	private UrLClient urlclient; // URL信息获取
	private Json jsonGet = new Json(); // JSON数据获取

	private RelativeLayout sportsearchtitlebar;
	private SportAdapter adapater;
	/**
	 * Paging cursor: when empty, the next request is treated as a first page; otherwise it holds
	 * the _id of the last row received.
	 */
	private String lastid = ""; // 最后id
	private String type = ""; // 种类
	private String key = ""; // 关键词
	/**
	 * When true, the next pull-to-refresh only stops the refresh animation instead of fetching;
	 * initlist sets it false.
	 */
	private boolean isfrist; // 是否第一次进入
	/**
	 * List index of the row last opened, read back in onActivityResult to find which row to
	 * update.
	 */
	private int nowpos; // 当前选中的项目

	private TextView nosearchsportTxt;
	private XListView sportsearchviewlist;

	private int nowimgnum = 0;

	@SuppressLint("HandlerLeak")
	Handler getsearchsportHandler = new Handler() {
		public void handleMessage(Message msg) {
			// 页面已销毁（onDestroy清空了控件）时不再处理应答
			if (sportsearchtitlebar == null) {
				return;
			}
			UrLClient urlclient = (UrLClient) msg.obj;
			// 这次请求发出时是不是第一页（见getsportlist）
			boolean firstpage = msg.arg1 == 1;
			stopload();
			switch (msg.what) {
			case 0:
				String httpstr = urlclient.getInput();
				if (httpstr != null && !httpstr.equals("")) {
					// Only a success field of "1" is read as data; any other value is reported
					// through the reply's code field.
					if (jsonGet.getReturnValue(httpstr, "success").equals("1")) {

						// A request sent with an empty lastid is a first page or a pull-to-refresh,
						// so the old rows are dropped before the new page is appended.
						if (firstpage) {
							if (list != null) {
								list.clear();
							}
							list = new ArrayList<HashMap<String, Object>>();
						}

						// Fields copied from each element of the reply's data array into one row
						// map.
						String[] sportkey = new String[] { 
								"date",
								"name", 
								"_id",
								"think_good_num", 
								"subscribe",
								"photo" };
						// The current list is passed in, and the returned list replaces the field.
						list = jsonGet
								.getJSONArraytitle(list, httpstr, sportkey, "data");

						// A first page gets a new adapter; later pages hand the grown list to the
						// existing adapter.
						if (firstpage) {
							initlist();
						} else {
							adapater.setmoredata(list);
						}

						// The last row's _id becomes the cursor for the next load-more; an empty
						// result shows the no-results text instead.
						if (list.size() != 0) {
							lastid = list.get(list.size() - 1).get("_id")
									.toString();
						} else {
							nosearchsportTxt.setVisibility(View.VISIBLE);
						}
					} else {
						if (alertpop != null) {
							alertpop.dismiss();
						}
						// Any earlier popup is dismissed first so only one error popup shows,
						// anchored to the title bar.
						alertpop = new AlertWindow(
								SearchSportDetailActivity.this,
								sportsearchtitlebar, ErrorReport
										.ErrorReportStr(jsonGet
												.getReturnValue(httpstr,
														"code")), false);
					}
				} else {
					return;
				}
				break;
			// The request thread threw, so the client's error text is shown as a short toast.
			case 1:
				Toast.makeText(SearchSportDetailActivity.this,
						urlclient.wrongstr, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Back key-down closes this screen directly.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shared row store: the adapter and the item click handler both read it, and the handler
	 * replaces it on first pages.
	 */
	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_sport_detail);
		MyApplication.getInstance().addActivity(this);

		Intent i = getIntent();
		// type and key are URL-encoded here, since they only go into the query string; lastid
		// decides whether the first reply rebuilds the list.
		lastid = i.getStringExtra("lastid");
		type = i.getStringExtra("type");
		key = i.getStringExtra("key");
		try {
			// 关键词里的&、=、#、+等不拆开参数
			type = URLEncoder.encode(type, "UTF-8");
			key = URLEncoder.encode(key, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		inflater = LayoutInflater.from(this);
		// 初始化
		setTitle();
		setUI();
		// The left title button works as a back button.
		barleftbtn.setOnClickListener(new backclick());
		// 拉取数据
		getsportlist(UrlVO.searchsport_Url + "?key=" + key
				+ "&type=" + type + "&last_id=" + lastid);
	}

	private class backclick implements View.OnClickListener {
		public void onClick(View v) {
			finish();
		}
	}

	private void getsportlist(final String url) {
		// The request runs off the main thread; the result goes back through the handler so views
		// are only touched on the main thread.
		// 发出时lastid为空的是第一页，随消息交给Handler：应答到时lastid可能已被别的刷新或加载改了
		final int firstpage = lastid.equals("") ? 1 : 0;
		new Thread() {
			public void run() {
				// The message is taken from this handler so the reply is delivered on the main
				// thread.
				Message msg = getsearchsportHandler.obtainMessage();
				msg.arg1 = firstpage;
				try {
					// A new client per request keeps the response text of one request separate
					// from the others.
					UrLClient urlclient = new UrLClient();
					// 这次请求的client随消息交给Handler，刷新和加载更多互不覆盖
					msg.obj = urlclient;
					String str = urlclient.getSendCookiesData(url,
							SearchSportDetailActivity.this);
					if (str.equals("success")) {
						msg.what = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 1;
				}
				getsearchsportHandler.sendMessage(msg);
			}
		}.start();
	}

	/** 设置标题栏 **/
	private void setTitle() {
		// The inflated title bar is added into the sportsearchtitlebar container from the activity
		// layout.
		titlebar = (RelativeLayout) inflater.inflate(R.layout.sport_title_bar,
				null);
		sportsearchtitlebar = (RelativeLayout) findViewById(R.id.sportsearchtitlebar);
		sportsearchtitlebar.addView(titlebar);
		bartitleTxt = (TextView) titlebar.findViewById(R.id.bartitleTxt);
		barleftbtn = (Button) titlebar.findViewById(R.id.barleftbtn);
		barrightbtn = (Button) titlebar.findViewById(R.id.barrightbtn);
		wifiimg = (ImageView) titlebar.findViewById(R.id.wifiimg);
		barleftbtn.setBackgroundResource(R.drawable.back_btn);

		// The wifi icon depends on the global StaticData.hasxiawifi flag.
		if (!StaticData.hasxiawifi) {
			wifiimg.setImageBitmap(StaticData.readBitMap(this,
					R.drawable.wifiimg));
		} else {
			wifiimg.setImageBitmap(StaticData.readBitMap(this, R.drawable.wifion));
		}

		StaticData.buttonnowscale(barleftbtn, 88, 120);
		StaticData.buttonnowscale(barrightbtn, 88, 106);
		StaticData.imageviewnowscale(wifiimg, 88, 45);
		StaticData.relativeLayoutnowscale(sportsearchtitlebar, 88, 0);

		// INVISIBLE hides the right button but keeps its space, so the bar layout does not shift.
		barrightbtn.setVisibility(View.INVISIBLE);
		bartitleTxt.setText("搜索");
	}

	private void setUI() {

		nosearchsportTxt = (TextView) findViewById(R.id.nosearchsportTxt);
		sportsearchviewlist = (XListView) findViewById(R.id.sportsearchviewlist);
		// Both gestures are enabled; this activity receives their callbacks.
		sportsearchviewlist.setPullRefreshEnable(true);
		sportsearchviewlist.setPullLoadEnable(true);
		sportsearchviewlist.setXListViewListener(this);

	}

	private void initlist() {
		adapater = new SportAdapter(this, list);
		sportsearchviewlist.setAdapter(adapater);
		// Every pull-to-refresh fetches again, also the first one after the list was filled.
		isfrist = false;
		sportsearchviewlist
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Click positions are one ahead of list indices, so tapping position 3
						// opens list.get(2), the third row.
						nowpos = position - 1;
						Intent i = new Intent(SearchSportDetailActivity.this,
								SportDetailActivity.class);
						i.putExtra("sportid", list.get(position - 1)
								.get("_id").toString());
						startActivityForResult(i, 1);
					}
				});
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 matches the detail screen started from the item click.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			if (data.getStringExtra("type").equals("add")) {
				HashMap<String, Object> thinkdata = new HashMap<String, Object>();
				// The row map is changed in place, and the count is stored back as a string; for
				// example "7" becomes "8".
				thinkdata = list.get(nowpos);
				thinkdata.put(
						"think_good_num",
						String.valueOf(Integer.valueOf(
								thinkdata.get("think_good_num").toString()) + 1));
				list.set(nowpos, thinkdata);
				adapater.notifyDataSetChanged();
				sportsearchviewlist.setSelection(nowpos);
			} else if (data.getStringExtra("type").equals(
					"minus")) {
				// Same as the add case but subtracts one; for example "7" becomes "6".
				HashMap<String, Object> thinkdata = new HashMap<String, Object>();
				thinkdata = list.get(nowpos);
				thinkdata.put(
						"think_good_num",
						String.valueOf(Integer.valueOf(
								thinkdata.get("think_good_num").toString()) - 1));
				list.set(nowpos, thinkdata);
				adapater.notifyDataSetChanged();
				sportsearchviewlist.setSelection(nowpos);
			}
		}
	}

	@Override
	public void onRefresh() {
		// A refresh clears lastid so the reply rebuilds the list from the first page.
		if (isfrist) {
			stopload();
			isfrist = false;
		} else {
			lastid = "";
			getsportlist(UrlVO.searchsport_Url + "?key=" + key
					+ "&type=" + type + "&last_id=" + lastid);
		}
	}

	@Override
	public void onLoadMore() {
		getsportlist(UrlVO.searchsport_Url + "?key=" + key
				+ "&type=" + type + "&last_id=" + lastid);
	}

	/**
	 * Ends both the refresh and load-more animations and labels the list with the current time in
	 * year-month-day hour:minute form.
	 */
	private void stopload() {
		sportsearchviewlist.stopRefresh();
		sportsearchviewlist.stopLoadMore();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date curDate = new Date(System.currentTimeMillis());
		String nowdatestr = formatter.format(curDate);
		sportsearchviewlist.setRefreshTime(nowdatestr);
	}

	protected void onPause() {
		// Removing queued messages drops replies that arrive while paused, so they never reach the
		// views.
		getsearchsportHandler.removeCallbacksAndMessages(null);
		System.gc();
		super.onPause();
	}

	protected void onDestroy() {
		// Queued replies are removed before the views are nulled; replies posted later are stopped
		// by the handler's null check on sportsearchtitlebar.
		getsearchsportHandler.removeCallbacksAndMessages(null);
		sportsearchtitlebar.removeAllViews();
		sportsearchtitlebar = null;
		nosearchsportTxt = null;
		adapater = null;
		sportsearchviewlist = null;
		setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();
	}
}
