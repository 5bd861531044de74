/*
 * Shows the school's notice list as a paged, pull-to-refresh list backed by a network service.
 * onCreateView builds the title bar and list once and sends the first request with an empty
 * lastid. getnoticelist runs each request on a new thread and posts the result to
 * getnocticeHandler, which parses the JSON on the main thread and either rebuilds the list or
 * appends a page. lastid, set from the last row received, is the cursor that onLoadMore sends and
 * that onRefresh clears. Tapping a row opens its detail screen, and the result of that screen
 * adjusts the row's think_good_num count by one.
 */
package com.drarovan.xiakeschool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarovan.adapterpackage.NoticeAdapter;
import com.drarovan.listcontrol.XListView;
import com.drarovan.staticPackage.AlertWindow;
import com.drarovan.staticPackage.StaticData;
import com.drarovan.urlget.ErrorReport;
import com.drarovan.urlget.Json;
import com.drarovan.urlget.UrLClient;
import com.drarovan.urlget.UrlVO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class NoticeFragment extends Fragment implements XListView.IXListViewListener{
	private XListView noticeviewlist;
	private NoticeAdapter adapater;
	private View parentView;
	private RelativeLayout titlebar;
	private RelativeLayout noticetitlebar; 
	private TextView bartitleTxt;//标题栏标题
	private Button barleftbtn;//标题栏左按钮
	private Button barrightbtn;//标题栏右按钮
	private ImageView wifiimg;//表示wifi状态的图标
	private LayoutInflater inflater;//布局加载器
	private boolean isfrist;//是否刚进页面的第一次刷新
	private UrLClient urlclient;//网络操作对象
	private Json jsonGet = new Json();//获取json字符串工具
	@SuppressLint("HandlerLeak")
	Handler getnocticeHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			UrLClient urlclient = (UrLClient) msg.obj;
			// 这次请求发出时是不是第一页（见getnoticelist）
			boolean firstpage = msg.arg1 == 1;
			// Called before any result check, so the refresh and load-more animations stop on
			// errors and empty replies too.
			stopload();//停止刷新
			String[] noticekey;
			String httpstr;
			switch (msg.what) {
			case 0:
				httpstr = urlclient.getInput();
				if (httpstr != null && !httpstr.equals("")) {
					// The service marks a good reply with a "success" field equal to "1". Any
					// other value shows the error text for its "code".
					if (jsonGet.getReturnValue(httpstr, "success").equals("1")) {
						// A request sent with an empty lastid is a first load or pull-to-refresh,
						// so the old rows are dropped and the list rebuilt; otherwise new rows are
						// appended as the next page.
						if (firstpage) {
							if (list != null) {
								list.clear();
							}
							list = new ArrayList<HashMap<String, Object>>();
						}
						noticekey = new String[] { "_id", "title", "image",
								"content", "date", "think_good_num" };
						// Each row becomes a map keyed by the names in noticekey, read from the
						// reply's "data" array.
						list = jsonGet.getJSONArraytitle(list, httpstr,
								noticekey, "data");
						// A fresh load builds a new adapter through initlist, which leaves isfrist
						// false, so the next onRefresh fetches again.
						if (firstpage) {
							initlist();//显示数据
						}else {
							adapater.setmoredata(list);
						}
						// The next load-more sends the _id of the last row, so rows ending with
						// _id "57" give last_id=57. An empty page leaves lastid unchanged.
						if (list.size()!=0) {
							lastid = list.get(list.size() - 1).get("_id")
									.toString();
						}
					} else {
						// The previous alert is dismissed first, so only one error alert is open
						// at a time.
						if (alertpop!=null) {
							alertpop.dismiss();
						}
						alertpop = new AlertWindow(getActivity(),noticetitlebar,ErrorReport.ErrorReportStr(jsonGet.getReturnValue(httpstr,
										"code")),false);
					}
				}else {
					return;
				}
				break;
			case 1:
				// wrongstr is read from the client of the request that threw.
				Toast.makeText(getActivity(),
						urlclient.wrongstr, Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		};
	};
	private AlertWindow alertpop;//提示框对话框
	/**
	 * An empty string means the next request fetches the first page.
	 */
	private String lastid; //上一条记录的序号
	private String key = "";//搜索关键字
	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();//列表显示内容
	/**
	 * Index into list of the row last opened. onActivityResult updates that row.
	 */
	private int nowpos;//现在操作的行
	
	public NoticeFragment() {
		
	}


	private int start = 0;//开始的单元指数
	private static int refreshCnt = 0;//刷新的次数
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	//未使用，始终返回null
	private ContextThemeWrapper getApplicationContext() {
		return null;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		this.inflater = inflater;
		// parentView is kept across view recreations, so the layout, listeners and first request
		// are set up only once per fragment instance.
		if (parentView == null) {
			parentView = inflater.inflate(R.layout.fragment_notice,null);
			setTitle(parentView);
			setUI(parentView);
			// Must come after setTitle, which assigns barrightbtn.
			barrightbtn.setOnClickListener(new searchclick());
			lastid = ""; 
			//先访问网络
			getnoticelist(UrlVO.getnoticelist_Url+"?last_id="+lastid+"&key="+key);
		}
		// A view can have only one parent, so the cached view is detached from its old container
		// before it is returned again.
		ViewGroup parent = (ViewGroup) parentView.getParent();
		if (parent != null) {
			parent.removeView(parentView);
		}
		return parentView;
	}
	/**
	 * 点击查询公告，跳转到查询界面 
	 */
	private class searchclick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			Intent i = new Intent(getActivity(),SearchNoticeActivity.class);
			startActivity(i);
		}
	}
	/**
	 * 访问网络获得公告列表
	 * @param url
	 */
	private void getnoticelist(final String url) {
		// 发出时lastid为空的是第一页，随消息交给Handler：应答到时lastid可能已被别的刷新或加载改了
		final int firstpage = lastid.equals("") ? 1 : 0;
		new Thread(){
			@Override
			public void run() {
				// Taken before the try, so a message is sent even when the request throws.
				Message msg = getnocticeHandler.obtainMessage();
				msg.arg1 = firstpage;
				try {
					UrLClient urlclient = new UrLClient();
					// 这次请求的client随消息交给Handler，刷新和加载更多互不覆盖
					msg.obj = urlclient;
					if (urlclient.getSendCookiesData(url,getActivity()).equals(
							"success")) {
						msg.what = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception during the request, including one from getSendCookiesData,
					// marks the message as what 1.
					msg.what = 1;
				}
				getnocticeHandler.sendMessage(msg);
			};
		}.start();
	}
	/**
	 * 设置标题栏
	 * @param parentView
	 */
	private void setTitle(View parentView) {
		// The shared title bar layout is inflated and placed inside this page's noticetitlebar
		// container. The button and icon lookups below search that inflated bar.
		titlebar=(RelativeLayout) inflater.inflate(R.layout.sport_title_bar, null);
		noticetitlebar=(RelativeLayout) parentView.findViewById(R.id.noticetitlebar);
		noticetitlebar.addView(titlebar);
		bartitleTxt = (TextView) titlebar.findViewById(R.id.bartitleTxt);
		barleftbtn = (Button) titlebar.findViewById(R.id.barleftbtn);
		barrightbtn = (Button) titlebar.findViewById(R.id.barrightbtn);
		wifiimg = (ImageView) titlebar.findViewById(R.id.wifiimg);
		barleftbtn.setVisibility(View.GONE);
		//WIFI状态改变
		if (!StaticData.hasxiawifi) {
			wifiimg.setImageBitmap(StaticData.readBitMap(getActivity(),R.drawable.wifiimg));
		} else {
			wifiimg.setImageBitmap(StaticData.readBitMap(getActivity(),R.drawable.wifion));
		}
		//自适应控件
		StaticData.buttonnowscale(barleftbtn, 88, 120);
		StaticData.buttonnowscale(barrightbtn, 88, 106);
		StaticData.imageviewnowscale(wifiimg, 88, 45);
		StaticData.relativeLayoutnowscale(noticetitlebar, 88, 0);
		bartitleTxt.setText("公告");
	}
	/**
	 * 设置界面UI
	 * @param parentView
	 */
	private void setUI(View parentView) {
		noticeviewlist=(XListView) parentView.findViewById(R.id.noticeviewlist);
		noticeviewlist.setPullRefreshEnable(true);//允许下拉刷新
		noticeviewlist.setPullLoadEnable(true);//允许上拉加载更多
		noticeviewlist.setXListViewListener(this);//设置刷新监听器
	}
	
	/**
	 * 显示数据
	 */
	private void initlist() {
		// Each first-page load replaces the adapter. Later pages go through setmoredata instead.
		adapater = new NoticeAdapter(getActivity(), list);
		noticeviewlist.setAdapter(adapater);
		// 列表只在下拉时才调onRefresh，新列表后的下拉也要取数据
		isfrist = false;
		noticeviewlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// List positions are one ahead of list indexes, so the first row (position 1) maps
				// to list index 0.
				nowpos = position - 1;
				Intent i1 = new Intent(getActivity(),
						NoticeDetailActivity.class);
				i1.putExtra("noticeid",
						list.get(position - 1).get("_id").toString());
				// Request code 1 is the one onActivityResult checks.
				startActivityForResult(i1, 1);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			// The detail screen returns "add" or "minus" in "type". The count is stored as a
			// String, so "12" becomes "13" on add and "11" on minus.
			if (data.getStringExtra("type").equals("add")) {
				HashMap<String, Object> thinkdata = new HashMap<String, Object>();
				thinkdata = list.get(nowpos);
				thinkdata.put("think_good_num", String.valueOf(Integer
						.valueOf(thinkdata.get("think_good_num").toString()) + 1));
				list.set(nowpos, thinkdata);
				// After the count changes, the list is redrawn and scrolled back to the edited
				// row.
				adapater.notifyDataSetChanged();
				noticeviewlist.setSelection(nowpos);
			} else if (data.getStringExtra("type").equals("minus")) {
				HashMap<String, Object> thinkdata = new HashMap<String, Object>();
				thinkdata = list.get(nowpos);
				thinkdata.put("think_good_num", String.valueOf(Integer
						.valueOf(thinkdata.get("think_good_num").toString()) - 1));
				list.set(nowpos, thinkdata);
				adapater.notifyDataSetChanged();
				noticeviewlist.setSelection(nowpos);
			}
		}
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// initlist leaves isfrist false, so every pull-to-refresh sends a request.
		if (isfrist) {
			//刚进页面的第一次刷新，只取消刷新动画
			stopload();
			isfrist = false;
		} else {
			// Clearing the cursor makes getnoticelist flag the request as a first page, so the
			// reply replaces the rows instead of appending them.
			lastid = "";
			getnoticelist(UrlVO.getnoticelist_Url+"?last_id="+lastid+"&key="+key);
		}
	}
	/**
	 * 上拉加载更多
	 */
	@Override
	public void onLoadMore() {
		 // Sends the cursor from the last reply. If no rows have arrived yet, lastid is still
		 // empty and the reply is handled as a first page.
		 getnoticelist(UrlVO.getnoticelist_Url+"?last_id="+lastid+"&key="+key);
	}
	/**
	 * 停止刷新事件
	 */
	private void stopload() {
		noticeviewlist.stopRefresh();
		noticeviewlist.stopLoadMore();
		// The time shown under the list is the moment the last request ended, to the minute.
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm");
		Date curDate = new Date(System.currentTimeMillis());
		String nowdatestr = formatter.format(curDate);
		noticeviewlist.setRefreshTime(nowdatestr);//显示刷新的时间
	}
	/**
	 * 页面暂停，去除handler并且调用系统资源回收gc机制
	 */
	@Override
	public void onPause() {
		// Drops messages already queued for the handler, so a reply that is waiting in the queue
		// does not update the list while the page is paused.
		getnocticeHandler.removeCallbacksAndMessages(null);
		System.gc();
		super.onPause();
	}

}
