/*
 * Shows one of several lists of sports activities, or the user's saved favourites, in a
 * pull-to-refresh XListView, chosen by the "titlename" extra. onCreate, onRefresh and onLoadMore
 * build a request URL for that title and start a background thread, which posts its UrLClient to
 * one of two Handlers on the main thread. The Handlers parse the JSON reply into the shared list
 * field. A first page gets a new adapter; later pages pass the grown list to the existing one.
 * Favourites page by page number, the other lists by the last seen _id, and tapping a row opens
 * SportDetailActivity, whose result adjusts that row's like count.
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

import com.drarovan.adapterpackage.CollectAdapter;
import com.drarovan.adapterpackage.SportAdapter;
import com.drarovan.listcontrol.XListView;
import com.drarovan.staticPackage.AlertWindow;
import com.drarovan.staticPackage.MyApplication;
import com.drarovan.staticPackage.StaticData;
import com.drarovan.urlget.ErrorReport;
import com.drarovan.urlget.Json;
import com.drarovan.urlget.UrLClient;
import com.drarovan.urlget.UrlVO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Implements IXListViewListener so the list view calls onRefresh on pull-down and onLoadMore at
 * the bottom.
 */
public class MyAndOtherSportActivity extends BaseActivity implements XListView.IXListViewListener {

	private RelativeLayout titlebar;
	private RelativeLayout myandothersporttitlebar;
	private Button barleftbtn,barrightbtn;
	private TextView bartitleTxt;
	private ImageView wifiimg;
	private XListView myandothersportviewlist;
	private LayoutInflater inflater;
	private String titlename;
	private String personid;
	/**
	 * Index into list of the row last opened; onActivityResult updates that row.
	 */
	private int nowpos;//点赞的位置
	/**
	 * Used only by the favourites list: reset to 1 on refresh and incremented on load more.
	 */
	private int nowpage=1;//默认为第一页
	private Json jsonGet=new Json();
	private UrLClient urlclient ;
	private AlertWindow alertpop;
	/**
	 * While true, the next onRefresh only stops the indicator instead of sending a request;
	 * initlist sets it false.
	 */
	private boolean isfrist;
	/**
	 * For non-favourite lists, the _id of the last row received; an empty value makes the next
	 * request a first page.
	 */
	private String lastid="";//存储最后一个id
	private SportAdapter adapater;
	private CollectAdapter collectadapater;;
	@SuppressLint("HandlerLeak") 
	Handler collectlistHandler=new Handler(){ 
		 public void handleMessage(Message msg) {
			 UrLClient urlclient = (UrLClient) msg.obj;
			 // Stopped before any branch so both spinners end on success, error or exception.
			 stopload();
		 	switch (msg.what) {
		    case 0:
		    	String httpstr=urlclient.getInput();
		    	if(httpstr!=null&&!httpstr.equals("")){
		    		if(jsonGet.getReturnValue(httpstr,"success").equals("1")){
		    			// arg1 is read rather than nowpage, so a page-1 reply still starts the
		    			// list fresh even if a load more began meanwhile.
		    			if(msg.arg1==1){ //如果这次请求的是第一页
		    				 list.clear();
		    				 list=new ArrayList<HashMap<String,Object>>();
		    			}
		    			String[] collectkey={"_id","type","_fk","title","picture","date"};
		    			// Each element of the "data" array becomes a map holding these six keys;
		    			// the existing list is passed in and the result replaces it.
		    			list=jsonGet.getJSONArraytitle(list,httpstr,collectkey,"data");
		    			if(msg.arg1==1){
		    				// Page 1 gets a new CollectAdapter over the new list; later pages hand
		    				// the grown list to the current adapter.
		    				initlist();
		    			}else{
		    				collectadapater.setmoredata(list);
		    			}
		    		}else{
		    			// Any open popup is closed first so only one error shows; the reply's
		    			// "code" is turned into the message by ErrorReport.
		    			if(alertpop!=null){
		    				alertpop.dismiss();
		    			}
		    			alertpop=new AlertWindow(MyAndOtherSportActivity.this,myandothersporttitlebar,
		    					ErrorReport.ErrorReportStr(jsonGet.getReturnValue(httpstr,"code")),false);
		    		}
		    	}
		    	break;
		 	case 1:
		    	// Exception path: shows the client's wrongstr text.
		    	Toast.makeText(MyAndOtherSportActivity.this,urlclient.wrongstr, Toast.LENGTH_SHORT).show();
		    	break;
		    } 
		    super.handleMessage(msg);      
		  }
	   
};
@SuppressLint("HandlerLeak") 
Handler mycreatesportHandler=new Handler(){
	 public void handleMessage(Message msg) {
		 UrLClient urlclient = (UrLClient) msg.obj;
		 boolean firstpage=msg.arg1==1; //这次请求发出时是不是第一页（见getmycreatsportlist）
		 stopload();
	 	switch (msg.what) {
	    case 0:
	    	String httpstr=urlclient.getInput();
	    	if(httpstr!=null&&!httpstr.equals("")){
	    		if(jsonGet.getReturnValue(httpstr,"success").equals("1")){
	    			if(firstpage){
	    				if(list!=null)
	    				list.clear();
	    				list=new ArrayList<HashMap<String,Object>>();
	    			}
	    			// The "data" value is taken out first, and the "data" array is then read from
	    			// that string.
	    			String objstr=jsonGet.getReturnValue(httpstr,"data");
    		    	String type[]={"date","name","_id","think_good_num","subscribe","photo"};
    		    	list=jsonGet.getJSONArraytitle(list,objstr,type,"data");
    		    	if(firstpage){
    		    		initlist();
    		    	}else{
    		    		adapater.setmoredata(list);
    		    	}
    		    	// Keeps the cursor at the last row, e.g. rows with _id a, b, c give lastid "c"
    		    	// and the next load more sends last_id=c; an empty list leaves lastid
    		    	// unchanged.
    		    	if(list.size()!=0)
    		    	lastid=list.get(list.size()-1).get("_id").toString();
	    		}else{
	    			if(alertpop!=null){
	    				alertpop.dismiss();
	    			}
	    			alertpop=new AlertWindow(MyAndOtherSportActivity.this,myandothersporttitlebar,
	    					ErrorReport.ErrorReportStr(jsonGet.getReturnValue(httpstr,"code")),false);
	    		}
	    	}
	    	break;
	 	case 1:
	    	Toast.makeText(MyAndOtherSportActivity.this,urlclient.wrongstr, Toast.LENGTH_SHORT).show();
	    	break;
	    } 
	    super.handleMessage(msg);      
	  }
};

	/**
	 * Rows shared by both Handlers, the adapters, the item click and onActivityResult; a
	 * first-page reply swaps in a new instance, which initlist then wraps in a new adapter.
	 */
	ArrayList<HashMap<String, Object>> list=new ArrayList<HashMap<String,Object>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_and_other_sport);
		 MyApplication.getInstance().addActivity(this);
		inflater=LayoutInflater.from(MyAndOtherSportActivity.this);
		
		Intent intent=getIntent();
		// Required: every method compares titlename with equals, so a missing extra would throw.
		titlename=(String) intent.getSerializableExtra("titlename");
		setTitle();
		setUI();
		barleftbtn.setOnClickListener(new backclick());
		// Each title picks an endpoint: favourites page by number, and the join list uses state=2
		// for the in-progress titles and state=0 for history titles and for the fallback. The
		// other-person titles read "personid" from the intent and keep it for refresh and load
		// more.
		if(titlename.equals("我的收藏")){
			getcollectlist(UrlVO.collectlist_Url+"?page="+nowpage);
		}else if(titlename.equals("我发布的活动")){
			getmycreatsportlist(UrlVO.getmycreatsport_Url+"?id="
			+UrlVO.getShareData("personid", MyAndOtherSportActivity.this)+"&last_id="+lastid);
		}else if(titlename.equals("我进行中的活动")){
			getmycreatsportlist(UrlVO.getmyjoinsport_Url+"?id="
					+UrlVO.getShareData("personid", MyAndOtherSportActivity.this)+"&last_id="+lastid+"&state=2");
		}else if(titlename.equals("他/她发布的活动")){
			personid=(String) intent.getSerializableExtra("personid");
			getmycreatsportlist(UrlVO.getmycreatsport_Url+"?id="+personid+"&last_id="+lastid);
		}else if(titlename.equals("他/她的历史活动")){
			personid=(String) intent.getSerializableExtra("personid");
			getmycreatsportlist(UrlVO.getmyjoinsport_Url+"?id="+personid+"&last_id="+lastid+"&state=0");
		}else if(titlename.equals("他/她的进行中活动")){
			personid=(String) intent.getSerializableExtra("personid");
			getmycreatsportlist(UrlVO.getmyjoinsport_Url+"?id="+personid+"&last_id="+lastid+"&state=2");
		}else{
			getmycreatsportlist(UrlVO.getmyjoinsport_Url+"?id="
			+UrlVO.getShareData("personid", MyAndOtherSportActivity.this)+"&last_id="+lastid+"&state=0");
		}
	}
	
	private void getcollectlist(final String url){
		// The page is captured before the thread starts so the reply carries the number it asked
		// for.
		final int page=nowpage;
   	 new Thread(){ 
   		     public void run() {   
   		      Message msg=collectlistHandler.obtainMessage();  
   		      msg.arg1=page; //发出时的页码随消息交给Handler，应答到时nowpage可能已被改了
            try {
            	UrLClient urlclient=new UrLClient();
            	// 这次请求的client随消息交给Handler，刷新和加载更多互不覆盖
            	msg.obj = urlclient;
            	if(urlclient.getSendCookiesData(url,MyAndOtherSportActivity.this).equals("success")){
            		msg.what=0;
            	}
			} catch (Exception e) {
				e.printStackTrace();
				msg.what=1;
			}
             collectlistHandler.sendMessage(msg);      
   		   }  
   		  }.start(); 
	}
	
	private void getmycreatsportlist(final String url){
		// 发出时lastid为空的是第一页，随消息交给Handler：应答到时lastid可能已被别的刷新或加载改了
		final int firstpage=lastid.equals("")?1:0;
		 new Thread(){ 
	   		     public void run() {   
	   		      Message msg=mycreatesportHandler.obtainMessage();  
	   		      msg.arg1=firstpage;
	            try {
	            	UrLClient urlclient=new UrLClient();
	            	// 这次请求的client随消息交给Handler，刷新和加载更多互不覆盖
	            	msg.obj = urlclient;
	            	if(urlclient.getSendCookiesData(url,MyAndOtherSportActivity.this).equals("success")){
	            		msg.what=0;
	            	}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what=1;
				}
				mycreatesportHandler.sendMessage(msg);      
	   		   }  
	   		  }.start();
	}
	
	
	
	/**
	 * 功能：设置标题
	 */
	private void setTitle() {
		
		// The shared title bar layout is inflated and placed inside this screen's placeholder
		// layout.
		titlebar=(RelativeLayout) inflater.inflate(R.layout.sport_title_bar, null);
		myandothersporttitlebar=(RelativeLayout) findViewById(R.id.myandothersporttitlebar);
		myandothersporttitlebar.addView(titlebar);
		//titlebar
		bartitleTxt=(TextView) titlebar.findViewById(R.id.bartitleTxt);
		barleftbtn=(Button) titlebar.findViewById(R.id.barleftbtn);
		barrightbtn=(Button) titlebar.findViewById(R.id.barrightbtn);
		wifiimg=(ImageView) titlebar.findViewById(R.id.wifiimg);
		
		barleftbtn.setBackgroundResource(R.drawable.back_btn);
		barrightbtn.setVisibility(View.INVISIBLE);
		
		// The icon shows the state held in StaticData.hasxiawifi.
		if(!StaticData.hasxiawifi){
			wifiimg.setImageBitmap(StaticData.readBitMap(MyAndOtherSportActivity.this,R.drawable.wifiimg));
		}else{
			wifiimg.setImageBitmap(StaticData.readBitMap(MyAndOtherSportActivity.this,R.drawable.wifion));
		}
		//按钮UI
		StaticData.buttonnowscale(barleftbtn,88,120);
		StaticData.buttonnowscale(barrightbtn,88,106);
		StaticData.imageviewnowscale(wifiimg,88,45);
		//titlebar
		StaticData.relativeLayoutnowscale(myandothersporttitlebar,88,0);
		
		bartitleTxt.setText(titlename);//设置标题
	}
	
	//设置各界面的UI
	private void setUI() {
		myandothersportviewlist=(XListView) findViewById(R.id.myandothersportviewlist);
        // Both pull-down refresh and bottom load more are on, and both call back into this
        // activity.
        myandothersportviewlist.setPullRefreshEnable(true);
        myandothersportviewlist.setPullLoadEnable(true);
        myandothersportviewlist.setXListViewListener(this);
	}
	//对ListView进行填充
	private void initlist() {
		// Favourites rows carry different keys, so they get CollectAdapter; all other titles use
		// SportAdapter.
		if(titlename.equals("我的收藏")){//需要进行判断，如果是收藏需要另外一套list
			collectadapater=new CollectAdapter(MyAndOtherSportActivity.this,list);
			myandothersportviewlist.setAdapter(collectadapater);
		}else{
			adapater=new SportAdapter(MyAndOtherSportActivity.this, list);
			myandothersportviewlist.setAdapter(adapater);
		}
		// 每次下拉刷新都重新请求，加载后不再跳过下一次
		isfrist=false;
		myandothersportviewlist.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					// The list view's positions are one ahead of list indexes, so position 1 maps
					// to list index 0.
					nowpos=position-1;//记录位置
					Intent detailIntent=new Intent(MyAndOtherSportActivity.this,SportDetailActivity.class);//点击跳转到单个活动详细界面
					if(titlename.equals("我的收藏")){
						// A favourites row holds the activity's id in "_fk", while other rows use
						// their own "_id".
						detailIntent.putExtra("sportid",list.get(position-1).get("_fk").toString());
					}else{
						detailIntent.putExtra("sportid",list.get(position-1).get("_id").toString());
					}
					
					// Request code 1 is the one onActivityResult checks.
					startActivityForResult(detailIntent,1);
			}});

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==1&&resultCode==RESULT_OK){
			// The detail screen reports "add" or "minus"; favourites rows have no think_good_num,
			// so only other lists are updated.
			if(data.getStringExtra("type").equals("add")){
				if(!titlename.equals("我的收藏")){
					HashMap<String,Object> thinkdata=new HashMap<String,Object>();
					thinkdata=list.get(nowpos);
					// The count is stored as a string, so it is parsed, changed and stored back,
					// e.g. "5" becomes "6".
					thinkdata.put("think_good_num",String.valueOf(Integer.valueOf(thinkdata.get("think_good_num").toString())+1));
					list.set(nowpos, thinkdata);
	    			adapater.notifyDataSetChanged();
	    			// Scrolls back to the changed row after the adapter redraws.
	    			myandothersportviewlist.setSelection(nowpos);
				}
			}else if(data.getStringExtra("type").equals("minus")){
				if(!titlename.equals("我的收藏")){
	    			HashMap<String,Object> thinkdata=new HashMap<String,Object>();
					thinkdata=list.get(nowpos);
					thinkdata.put("think_good_num",String.valueOf(Integer.valueOf(thinkdata.get("think_good_num").toString())-1));
					list.set(nowpos, thinkdata);
	    			adapater.notifyDataSetChanged();
	    			myandothersportviewlist.setSelection(nowpos);
				}
			}
		}
	}
	
	@Override
	//加载动作
	public void onRefresh() {
		// Only when the flag is set is the pull just ended without a request.
		if(isfrist){ //设置一开始的重刷
			stopload();
			isfrist=false;
		}else{
			if(titlename.equals("我的收藏")){
			nowpage=1;
			getcollectlist(UrlVO.collectlist_Url+"?page="+nowpage);
			}else if(titlename.equals("我发布的活动")){
				// Clearing the cursor makes getmycreatsportlist mark this request as a first page,
				// so its reply replaces the list.
				lastid="";
				getmycreatsportlist(UrlVO.getmycreatsport_Url+"?id="
				+UrlVO.getShareData("personid", MyAndOtherSportActivity.this)+"&last_id="+lastid);
			}else if(titlename.equals("我进行中的活动")){
				lastid="";
				getmycreatsportlist(UrlVO.getmyjoinsport_Url+"?id="
						+UrlVO.getShareData("personid", MyAndOtherSportActivity.this)+"&last_id="+lastid+"&state=2");
			}else if(titlename.equals("他/她发布的活动")){
				lastid="";
				getmycreatsportlist(UrlVO.getmycreatsport_Url+"?id="+personid+"&last_id="+lastid);
			}else if(titlename.equals("他/她的历史活动")){
				lastid="";
				getmycreatsportlist(UrlVO.getmyjoinsport_Url+"?id="+personid+"&last_id="+lastid+"&state=0");
			}else if(titlename.equals("他/她的进行中活动")){
				lastid="";
				getmycreatsportlist(UrlVO.getmyjoinsport_Url+"?id="+personid+"&last_id="+lastid+"&state=2");
			}else{
				lastid="";
				getmycreatsportlist(UrlVO.getmyjoinsport_Url+"?id="
				+UrlVO.getShareData("personid", MyAndOtherSportActivity.this)+"&last_id="+lastid+"&state=0");
			}
		}
		
	}

	@Override
	public void onLoadMore() {
		if(titlename.equals("我的收藏")){
			// The page is advanced before the request; getcollectlist captures the new value.
			nowpage++;
			getcollectlist(UrlVO.collectlist_Url+"?page="+nowpage);
			}else if(titlename.equals("我发布的活动")){
				// Continues from the cursor set by the last reply; no reset happens here, so
				// replies append.
				getmycreatsportlist(UrlVO.getmycreatsport_Url+"?id="
				+UrlVO.getShareData("personid", MyAndOtherSportActivity.this)+"&last_id="+lastid);
			}else if(titlename.equals("我进行中的活动")){
				getmycreatsportlist(UrlVO.getmyjoinsport_Url+"?id="
						+UrlVO.getShareData("personid", MyAndOtherSportActivity.this)+"&last_id="+lastid+"&state=2");
			}else if(titlename.equals("他/她发布的活动")){
				getmycreatsportlist(UrlVO.getmycreatsport_Url+"?id="+personid+"&last_id="+lastid);
			}else if(titlename.equals("他/她的历史活动")){
				getmycreatsportlist(UrlVO.getmyjoinsport_Url+"?id="+personid+"&last_id="+lastid+"&state=0");
			}else if(titlename.equals("他/她的进行中活动")){
				getmycreatsportlist(UrlVO.getmyjoinsport_Url+"?id="+personid+"&last_id="+lastid+"&state=2");
			}else{
				getmycreatsportlist(UrlVO.getmyjoinsport_Url+"?id="
				+UrlVO.getShareData("personid", MyAndOtherSportActivity.this)+"&last_id="+lastid+"&state=0");
			}
	}


	private void stopload(){
		// Ends both indicators, since either a refresh or a load more may be showing.
		myandothersportviewlist.stopRefresh();
		myandothersportviewlist.stopLoadMore();
		// Shown as the last refresh time in "yyyy-MM-dd HH:mm" form.
		SimpleDateFormat  formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");     
		Date curDate = new Date(System.currentTimeMillis());  
		String nowdatestr = formatter.format(curDate);    
		myandothersportviewlist.setRefreshTime(nowdatestr);
	}
	
	/**
	 * 功能：返回键按钮绑定操作事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity on key down; other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			return true;
		} else {

			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onPause() {
		// Drops replies already queued so none are applied while paused; a thread still running
		// can post afterwards.
		collectlistHandler.removeCallbacksAndMessages(null);
		mycreatesportHandler.removeCallbacksAndMessages(null);
		System.gc();
		super.onPause();
	}
	

	@Override
	protected void onDestroy() {
		collectlistHandler.removeCallbacksAndMessages(null);
		mycreatesportHandler.removeCallbacksAndMessages(null);
		// Swaps in an empty layout before teardown.
		setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();
	}
	
	/**
	 * 返回
	 * */
	private class backclick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// The title bar's left button closes the screen, like the back key.
			finish();
		}
	}

}
