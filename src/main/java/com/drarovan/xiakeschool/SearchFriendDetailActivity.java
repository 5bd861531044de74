/*
 * Shows friend search results as a paged, pull-to-refresh list. onCreate turns the search criteria
 * from the launching Intent into query-string fragments, and onRefresh and onLoadMore reuse the
 * same fragments. Each request runs on a background thread and posts a Message to
 * getsearchfriendHandler. The Message carries that request's own client and whether it was sent as
 * a first page. The handler then replaces or extends the list and stores the last row's _id as the
 * cursor for the next page. onDestroy nulls the title bar container, which the handler checks so
 * that late replies are dropped.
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

import com.drarovan.adapterpackage.SearchFriendAdapter;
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

public class SearchFriendDetailActivity extends BaseActivity implements XListView.IXListViewListener{
	private LayoutInflater inflater;
	private Button barleftbtn, barrightbtn;
	
	private RelativeLayout titlebar, searchfrienddetailtitlebar;
	private TextView bartitleTxt;
	private ImageView wifiimg;
	
	private AlertWindow alertpop;
	private TextView nosearchfriendTxt;
	private XListView searchfriendviewlist;
	private SearchFriendAdapter adapater;
	
	
	/**
	 * Raw criteria from the Intent; online uses "0" for no filter, "1" for online only, and any
	 * other value for offline only.
	 */
	private String key = "", sex = "", city = "", school = "", year = "" , online = "", tap = "";
	private Json jsonGet = new Json();
	private UrLClient urlclient;
	private String urlstr;
	/**
	 * When true, the next pull-to-refresh only stops the indicator instead of fetching; initlist
	 * resets it to false.
	 */
	private boolean isfrist = false;
	
	/**
	 * Each *str field holds one "&name=value" fragment, or "" when its criterion is empty. lastid
	 * is the _id of the last row shown and serves as the paging cursor, and lastidstr is its
	 * fragment.
	 */
	private String lastid="", keystr="", sexstr="", citystr="",
			schoolstr="", yearstr="", onlinestr="", tapstr="", lastidstr="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_friend_detail);
		MyApplication.getInstance().addActivity(this);
		
		Intent i = getIntent();
		key = i.getStringExtra("key");
		sex = i.getStringExtra("sex");
		city = i.getStringExtra("city");
		school = i.getStringExtra("school");
		year = i.getStringExtra("year");
		online = i.getStringExtra("online");
		tap = i.getStringExtra("tap");
		
		inflater = LayoutInflater.from(this);
		setTitle();
		setUI();
		barleftbtn.setOnClickListener(new backclick());
		
		
		// Free-text values (nickname, city, school, tag) are URL-encoded, while sex and year are
		// appended as they are; for example, key "Li" and sex "1" give "&nickname=Li&sex=1".
		if(!key.equals("")){
			keystr = "&nickname="+encode(key);
		}
		if(!sex.equals("")){
			sexstr = "&sex="+sex;
		}
		if(!city.equals("")){
			citystr = "&city="+encode(city);
		}
		if(!school.equals("")){
			schoolstr = "&school="+encode(school);
		}
		if(!year.equals("")){
			yearstr = "&enter_school_year="+year;
		}
		if(!online.equals("0")){
			if(online.equals("1")){
				onlinestr = "&isonline=true";
			}else{
				onlinestr = "&isonline=false";
			}
		}
		if(!tap.equals("")){
			tapstr = "&tag="+encode(tap);
		}
		// lastid is still "" here, so the first request carries no last_id and is treated as a
		// first page.
		if(!lastid.equals("")){
			lastidstr = "&last_id="+lastid;
		}
		
		// Every fragment starts with "&", so the URL looks like "base?&nickname=Li"; getpersonlist
		// removes that leading "&".
		getpersonlist(UrlVO.searchfriend_Url+"?"+keystr+sexstr+citystr+schoolstr+yearstr+onlinestr+tapstr+lastidstr);
	}
	
	// 查询参数的值按UTF-8编码，值里的&、=、#、+不会拆开查询串
	private String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 support is required on every Java platform, so returning the raw value is only
			// a formal fallback.
			return value;
		}
	}
	
	/**
	 * Sends one search request off the UI thread and reports the outcome to getsearchfriendHandler
	 * through a Message: what 0 means the request ran, what 1 means it threw.
	 */
	private void getpersonlist(final String url) {
		// 发出时lastid为空的是第一页，随消息交给Handler：应答到时lastid可能已被别的刷新或加载改了
		final int firstpage = lastid.equals("") ? 1 : 0;
		new Thread() {
			public void run() {
				// obtainMessage starts what at 0; only the catch branch changes it, to 1.
				Message msg = getsearchfriendHandler.obtainMessage();
				msg.arg1 = firstpage;
				try {
					UrLClient urlclient = new UrLClient();
					// 这次请求的client随消息交给Handler，刷新和加载更多互不覆盖
					msg.obj = urlclient;
					// Example: "base?&sex=1" splits into "base" and "&sex=1", giving "base?sex=1".
					// With no criteria, "base?" splits into just "base", giving "base?".
					// URLEncoder encodes "?", so values cannot add extra splits.
					String[] urlarr=url.split("\\?");
					if(urlarr.length>1){
						if(urlarr[1].startsWith("&")){//第一个如果是&就只保留?
							urlstr=urlarr[0]+"?"+urlarr[1].substring(1, urlarr[1].length());
						}
					}else{
						urlstr=urlarr[0]+"?";
					}
					
					// The reply body is not read here; the handler reads it through getInput on
					// the same client.
					if (urlclient.getSendCookiesData(urlstr,SearchFriendDetailActivity.this).equals("success")) {
						msg.what = 0;
					}
				} catch (Exception e) {//异常捕获
					e.printStackTrace();
					msg.what = 1;
				}

				// The message is sent on success and on failure alike, so the handler's stopload
				// always ends the refresh or load-more indicator.
				getsearchfriendHandler.sendMessage(msg);
			}
		}.start();
	}
	
	@SuppressLint("HandlerLeak")
	Handler getsearchfriendHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// 页面已销毁（onDestroy清空了控件）时不再处理应答
			if (searchfrienddetailtitlebar == null) {
				return;
			}
			UrLClient urlclient = (UrLClient) msg.obj;
			// 这次请求发出时是不是第一页（见getpersonlist）
			boolean firstpage = msg.arg1 == 1;
			// Indicators are stopped before the result is examined, so they end even on an empty
			// body or an error.
			stopload();
			switch (msg.what) {
			case 0:
				String httpstr = urlclient.getInput();
				// An empty body returns with nothing shown and the list left unchanged.
				if(httpstr==null||httpstr.equals("")){
					return;
				}
				if (jsonGet.getReturnValue(httpstr, "success").equals("1")) {// 成功
					// A request sent with an empty lastid is a first page or a refresh, so the
					// list is replaced instead of appended to.
					if(firstpage){
						if(list!=null){
							list.clear();
						}
						list = new ArrayList<HashMap<String, Object>>();
					}
					// Only these three fields are taken from each element of the reply's "data"
					// array.
					String[] personkey = { "_id", "_filefk", "nickname" };
					list = jsonGet.getJSONArraytitle(list,httpstr, personkey, "data");
					if(firstpage){
						initlist();
					}else{
						// For later pages, the list returned by getJSONArraytitle is passed whole
						// to the existing adapter.
						adapater.setmoredata(list);
					}
					// Example: if the last row's _id is "42", the next onLoadMore sends
					// "&last_id=42". When the list ends up empty, the no-results text is shown.
					if(list.size()!=0){
						lastid = list.get(list.size()-1).get("_id").toString();
						lastidstr = "&last_id="+lastid;
					}else{
						nosearchfriendTxt.setVisibility(View.VISIBLE);
					}
				} else {
					if(alertpop!=null){
			    		alertpop.dismiss();   		
			    	}
			    	// Any previous popup is dismissed above, so at most one error popup, built
			    	// from the reply's "code" through ErrorReport, is held in alertpop.
			    	alertpop=new AlertWindow(SearchFriendDetailActivity.this, searchfrienddetailtitlebar,
			    			ErrorReport.ErrorReportStr(jsonGet.getReturnValue(httpstr, "code")), false);
				}
				break;
			case 1:
				// The text comes from the client that ran this particular request.
				Toast.makeText(SearchFriendDetailActivity.this, urlclient.wrongstr, Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
		
	};
	
	/**
	 * Inflates the shared title bar into this page's container, picks the Wi-Fi icon from
	 * StaticData.hasxiawifi, and scales the parts. onCreate must call this before it sets the back
	 * listener, because barleftbtn is assigned here.
	 */
	private void setTitle(){
		titlebar = (RelativeLayout) inflater.inflate(R.layout.sport_title_bar, null);
		searchfrienddetailtitlebar = (RelativeLayout) findViewById(R.id.searchfrienddetailtitlebar);
		searchfrienddetailtitlebar.addView(titlebar);
		
		bartitleTxt = (TextView) titlebar.findViewById(R.id.bartitleTxt);
		barleftbtn = (Button) titlebar.findViewById(R.id.barleftbtn);
		barrightbtn = (Button) titlebar.findViewById(R.id.barrightbtn);
		wifiimg = (ImageView) titlebar.findViewById(R.id.wifiimg);
		
		barleftbtn.setBackgroundResource(R.drawable.back_btn);
		if(!StaticData.hasxiawifi){
			wifiimg.setImageBitmap(StaticData.readBitMap(this, R.drawable.wifiimg));
		}else{
			wifiimg.setImageBitmap(StaticData.readBitMap(this, R.drawable.wifion));
		}
		StaticData.buttonnowscale(barleftbtn, 88, 120);
		StaticData.buttonnowscale(barrightbtn, 88, 106);
		StaticData.imageviewnowscale(wifiimg, 88, 45);
		
    	StaticData.relativeLayoutnowscale(searchfrienddetailtitlebar, 88, 0);
    	
    	barrightbtn.setVisibility(View.INVISIBLE);
		bartitleTxt.setText("搜索好友详情");
	}
	
	/**
	 * Both pulls are enabled, with this activity as the listener for onRefresh and onLoadMore.
	 */
	private void setUI(){
		nosearchfriendTxt = (TextView) findViewById(R.id.nosearchfriendTxt);
		searchfriendviewlist = (XListView) findViewById(R.id.searchfriendviewlist);
		searchfriendviewlist.setPullRefreshEnable(true);
		searchfriendviewlist.setPullLoadEnable(true);
		searchfriendviewlist.setXListViewListener(this);
	}
	
	/**
	 * Rows currently shown, one map per person with _id, _filefk and nickname.
	 */
	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	/**
	 * Builds a new adapter over the current list, so a first page fully replaces what was shown.
	 */
	private void initlist(){
		adapater = new SearchFriendAdapter(this, list);
		searchfriendviewlist.setAdapter(adapater);
		// 列表只在下拉时才调onRefresh，新列表后的下拉也要取数据
		isfrist=false;
		searchfriendviewlist.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Clicked positions are one more than list indices. A row whose _id equals the
				// saved personid opens nothing; any other row opens HisHomeActivity for that
				// person.
				if(!list.get(position-1).get("_id").toString().equals(UrlVO.getShareData("personid", SearchFriendDetailActivity.this))){
		    		Intent i = new Intent(SearchFriendDetailActivity.this, HisHomeActivity.class);
			    	i.putExtra("personid", list.get(position-1).get("_id").toString());
			        startActivity(i);
		    	}
			}
			
		});
	}

	@Override
	public void onRefresh() {
    	if(isfrist){
    		stopload();
    		isfrist=false;
    	}else{
    		// Clearing the cursor makes getpersonlist mark this request as a first page, so the
    		// handler replaces the list instead of adding to it.
    		lastid="";
    		lastidstr="";
        	getpersonlist(UrlVO.searchfriend_Url+"?"+keystr+sexstr+citystr+schoolstr+yearstr+onlinestr+tapstr+lastidstr);
    	}
	}

	@Override
	public void onLoadMore() {
		// Uses the lastidstr that the last non-empty reply set, so each load asks for rows after
		// the last one shown.
		getpersonlist(UrlVO.searchfriend_Url+"?"+keystr+sexstr+citystr+schoolstr+yearstr+onlinestr+tapstr+lastidstr);
	}
	
	/**
	 * Also stamps the current time, formatted as "yyyy-MM-dd HH:mm", as the list's refresh time.
	 */
	private void stopload(){
		searchfriendviewlist.stopRefresh();
		searchfriendviewlist.stopLoadMore();
		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    	Date curDate = new Date(System.currentTimeMillis());//获取当前时间
    	String nowdatestr = formatter.format(curDate);
    	searchfriendviewlist.setRefreshTime(nowdatestr);
	}
	
	private class backclick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			finish();
		}
		
	}
	
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
        	finish();
        	return true;        	
        }else{
        	return super.onKeyDown(keyCode, event);
        }
    } 
	@Override
    protected void onPause() {
		// Drops replies already queued; a request still running can still post later, which the
		// null check in handleMessage covers after onDestroy.
		getsearchfriendHandler.removeCallbacksAndMessages(null);
        System.gc();
        super.onPause();
    }
	
	@Override
	protected void onDestroy() {
		getsearchfriendHandler.removeCallbacksAndMessages(null);
		// Setting searchfrienddetailtitlebar to null is the signal handleMessage checks before
		// touching any view.
		searchfrienddetailtitlebar.removeAllViews();
		searchfrienddetailtitlebar = null;
		nosearchfriendTxt = null;
		adapater = null;
		searchfriendviewlist = null;
		setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();
	}
}
