/*
 * Shows one notice with its like count and comment thread, and lets the user like or unlike it and
 * post a comment. onCreate reads "noticeid", builds the title bar and views, then getnoticedetail
 * fetches the notice on a worker thread. Each worker posts its own UrLClient to a matching
 * Handler, which parses the JSON on the UI thread and updates the shared list. Row 0 of list is
 * the notice and later rows are comments; the adapter reports row clicks back through click().
 * thinktype collects like changes and is returned as the "type" result when the screen closes.
 */
package com.drarovan.xiakeschool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarovan.adapterpackage.NoticeDetailAdapter;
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives pull-refresh and load-more events from XListView, and clicks on rows from
 * NoticeDetailAdapter through its Callback, which lands in click().
 */
public class NoticeDetailActivity extends BaseActivity implements XListView.IXListViewListener,NoticeDetailAdapter.Callback{

	private RelativeLayout titlebar;
	private LayoutInflater inflater;
	private TextView bartitleTxt;
	private Button barleftbtn;
	private Button barrightbtn;
	private ImageView wifiimg;
	private RelativeLayout noticedetailtitlebar;
	/**
	 * Read from the launching intent; it is appended as "?id=" to the detail, like and unlike URLs
	 * and sent as "id" in a comment post.
	 */
	private String noticeid;
	private LinearLayout noticebartalkback;
	private RelativeLayout noticetalkwriteback;
	private EditText noticetalkwriteTxt;
	private Button noticetalksendbtn;
	private AlertWindow alertpop;
	private XListView noticedetaillist;
	private NoticeDetailAdapter adapater;
	private boolean isfrist;
	private UrLClient urlclient;
	/**
	 * Used only inside the handlers. Those are built with the no-argument Handler constructor when
	 * the activity is constructed, so they bind to that thread's looper and parsing runs there.
	 */
	private Json jsonGet=new Json();
	/**
	 * Index in list of the comment row opened in TalkDetailActivity; onActivityResult writes the
	 * returned reply count back into that row.
	 */
	private int nowreplypos;
	
	@SuppressLint("HandlerLeak")
	Handler getnoticedetailHandler = new Handler() {  
		public void handleMessage(Message msg) {// handle message
			// 页面已销毁（onDestroy清空了控件）时不再处理应答
			if (noticedetailtitlebar == null) {
				return;
			}
			// The client carries the response body from getInput() or the error text in wrongstr.
			UrLClient urlclient = (UrLClient) msg.obj;
			// Both the refresh and the load-more indicators are stopped whatever the outcome,
			// because either gesture can start this request.
			NoticeDetailActivity.this.stopload();
			switch (msg.what) {  
            // Case 0 is reached when the worker saw "success"; case 1 when the worker caught an
            // exception.
            case 0:
            	String httpstr=urlclient.getInput();
				// An empty body leaves list and the adapter as they were.
				if(httpstr==null||httpstr.equals("")){
					return;
				}
				// A "success" value of "1" means the server accepted the request; any other value
				// maps "code" through ErrorReport to the text shown in an AlertWindow.
				if(jsonGet.getReturnValue(httpstr, "success").equals("1")){
            		if(list != null){
            			list.clear();
            		}
            		// The old list is cleared first, which also empties the rows the current
            		// adapter still shows, and is then replaced by a new list that initlist()
            		// wraps in a new adapter.
            		list =new ArrayList<HashMap<String, Object>>();           		
            		String datastr=jsonGet.getReturnValue(httpstr, "data");     
            		String detailstr=jsonGet.getReturnValue(datastr, "detail");     
            		// Row 0 holds the notice: title, content, date, id, like count and whether
            		// this user liked it. hasthinkgood comes from data, not from detail.
            		HashMap<String,Object> mainobj=new HashMap<String, Object>();     
            		mainobj.put("title", jsonGet.getReturnValue(detailstr, "title"));
            		mainobj.put("content", jsonGet.getReturnValue(detailstr, "content"));
            		mainobj.put("date", jsonGet.getReturnValue(detailstr, "date"));
            		mainobj.put("id", jsonGet.getReturnValue(detailstr, "_id"));
            		mainobj.put("thinkgoodnum", jsonGet.getReturnValue(detailstr, "think_good_num"));
            		mainobj.put("hasthinkgood",jsonGet.getReturnValue(datastr, "HasThinkGood"));
            			
            		ArrayList<String> imglist=new ArrayList<String>();  		
            		// Only the first image URL is kept; a notice with no images stores "".
            		imglist=jsonGet.getJSONnonamekeytitle(imglist, jsonGet.getReturnValue(detailstr, "image").toString());
            		if(imglist.size()==0){
            			mainobj.put("image","");
            		}else{
            			mainobj.put("image",imglist.get(0).toString());
            		}   		
            		list.add(mainobj);           	
                	// Every element of the "word" array in data becomes one map with these keys,
                	// appended after row 0; click() later reads _id, content, date, _userfk and
                	// reply_num from these rows.
                	String[] wordkey={"_fk","_userfk","content","date","_id","reply_num","_at"};
                	list=jsonGet.getJSONArraytitle(list, datastr, wordkey, "word");

                	// A new adapter is built on every successful load; isfrist stays false, so the
                	// next pull-refresh fetches again.
                	initlist();
                	
            	}else{
                		// The previous popup is dismissed so only one error window is shown at a
                		// time.
                		if(alertpop != null){
                			alertpop.dismiss();
                		}
                		alertpop=new AlertWindow(NoticeDetailActivity.this, NoticeDetailActivity.this.noticedetailtitlebar, 
                				ErrorReport.ErrorReportStr(jsonGet.getReturnValue(httpstr, "code")), false);
	             }
    	
                 break;
            case 1:
            	// The worker's exception leaves wrongstr as the message to show.
            	Toast.makeText(NoticeDetailActivity.this, urlclient.wrongstr, Toast.LENGTH_SHORT).show();
      
                break;  
            }  
            super.handleMessage(msg);  
		}  
    };  
	ArrayList<HashMap<String,Object>> list =new ArrayList<HashMap<String,Object>>();
	
	private String thinktype="";
	
	@SuppressLint("HandlerLeak")
	Handler thinkgoodnoticeHandler = new Handler() {  
		public void handleMessage(Message msg) {// handle message
			// 页面已销毁（onDestroy清空了控件）时不再处理应答
			if (noticedetailtitlebar == null) {
				return;
			}
			UrLClient urlclient = (UrLClient) msg.obj;
			NoticeDetailActivity.this.stopload();
			switch (msg.what) {  
            case 0:
            	String httpstr=urlclient.getInput();
				if(httpstr==null||httpstr.equals("")){
					return;
				}
				if(jsonGet.getReturnValue(httpstr, "success").equals("1")){
            		
        			
        			HashMap<String,Object> mainobj=new HashMap<String, Object>();    
        			// mainobj ends up as the same map that is stored in row 0, so the row is
        			// changed in place and the new HashMap is dropped.
        			mainobj=list.get(0);
        			mainobj.put("hasthinkgood", "true");
        			// The count is parsed from its string form, so it works whether the value is
        			// the server's String or an Integer set earlier. For example "5" becomes 6.
        			mainobj.put("thinkgoodnum", Integer.valueOf(list.get(0).get("thinkgoodnum").toString())+1);
        			// Set with "true" as a string because click() compares this value with "false"
        			// to choose between like and cancel.
        			list.set(0, mainobj);
        			adapater.notifyDataSetChanged();
        			// thinktype holds the net change of the likes ("" when they cancel out); it is
        			// handed back to the caller as the "type" extra when this screen closes.
        			thinktype=thinktype.equals("minus")?"":"add";
            	}else{
                		if(alertpop != null){
                			alertpop.dismiss();
                		}
                		alertpop=new AlertWindow(NoticeDetailActivity.this, NoticeDetailActivity.this.noticedetailtitlebar, 
                				ErrorReport.ErrorReportStr(jsonGet.getReturnValue(httpstr, "code")), false);
	             }
    	
                 break;
            case 1:
            	Toast.makeText(NoticeDetailActivity.this, urlclient.wrongstr, Toast.LENGTH_SHORT).show();
                break;  
            }  
            super.handleMessage(msg);  
		}  
    };
    
    @SuppressLint("HandlerLeak")
	Handler thinkgoodnoticecancelHandler = new Handler() {  
		public void handleMessage(Message msg) {// handle message
			// 页面已销毁（onDestroy清空了控件）时不再处理应答
			if (noticedetailtitlebar == null) {
				return;
			}
			UrLClient urlclient = (UrLClient) msg.obj;
			NoticeDetailActivity.this.stopload();
			switch (msg.what) {  
            case 0:
            	String httpstr=urlclient.getInput();
				if(httpstr==null||httpstr.equals("")){
					return;
				}
				if(jsonGet.getReturnValue(httpstr, "success").equals("1")){
					HashMap<String,Object> mainobj=new HashMap<String, Object>();    
					mainobj=list.get(0);   			
        			mainobj.put("hasthinkgood", "false");
        			// The count drops by one, e.g. 6 back to 5; it is read through toString() like
        			// the like path.
        			mainobj.put("thinkgoodnum", Integer.valueOf(list.get(0).get("thinkgoodnum").toString())-1);
        			list.set(0, mainobj);
        			adapater.notifyDataSetChanged();
        			// Traced: starting from "", a like gives "add" and a cancel after it gives ""
        			// again; a cancel alone gives "minus".
        			thinktype=thinktype.equals("add")?"":"minus";
            	}else{
                		if(alertpop != null){
                			alertpop.dismiss();
                		}
                		alertpop=new AlertWindow(NoticeDetailActivity.this, NoticeDetailActivity.this.noticedetailtitlebar, 
                				ErrorReport.ErrorReportStr(jsonGet.getReturnValue(httpstr, "code")), false);
	             }
    	
                 break;
            case 1:
            	Toast.makeText(NoticeDetailActivity.this, urlclient.wrongstr, Toast.LENGTH_SHORT).show();
                break;  
            }  
            super.handleMessage(msg);  
		}  
    };
    
    /**
     * Sent as "remind_user_id" with every comment; nothing in this class adds entries, so an empty
     * array is posted.
     */
    JSONArray names=new JSONArray();
    @SuppressLint("HandlerLeak")
	Handler sendnoticeHandler = new Handler() {  
		public void handleMessage(Message msg) {// handle message
			// 页面已销毁（onDestroy清空了控件）时不再处理应答
			if (noticedetailtitlebar == null) {
				return;
			}
			UrLClient urlclient = (UrLClient) msg.obj;
			// Unlike the other handlers this one does not call stopload, because a send is not
			// started from the list gestures.
			switch (msg.what) {  
            case 0:
            	String httpstr=urlclient.getInput();
				if(httpstr==null||httpstr.equals("")){
					// 没有应答内容也要恢复发送按钮，才能再发
					noticetalksendbtn.setEnabled(true);
					noticetalksendbtn.setClickable(true);
					return;
				}
				//隐藏输入框
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(NoticeDetailActivity.this.getWindow().getDecorView().getWindowToken(), 0);
				}
				// Moving focus to the title bar takes it away from the comment EditText once the
				// keyboard is hidden.
				NoticeDetailActivity.this.noticedetailtitlebar.requestFocus();
				if(jsonGet.getReturnValue(httpstr, "success").equals("1")){
            		// On success the input is cleared and the whole notice is fetched again, which
            		// is how the new comment appears in the list.
            		noticetalkwriteTxt.setText("");
            		noticetalksendbtn.setEnabled(true);
            		noticetalksendbtn.setClickable(true);
            		getnoticedetail(UrlVO.getnoticedetail_Url+"?id="+noticeid);
            	}else{
            		
            		// The button is re-enabled on every outcome path, because talksendclick
            		// disables it to block a second send while one is in flight.
            		noticetalksendbtn.setEnabled(true);
            		noticetalksendbtn.setClickable(true);
                		if(alertpop != null){
                			alertpop.dismiss();
                		}
                		alertpop=new AlertWindow(NoticeDetailActivity.this, NoticeDetailActivity.this.noticedetailtitlebar, 
                				ErrorReport.ErrorReportStr(jsonGet.getReturnValue(httpstr, "code")), false);
	             }
    	
                 break;
            case 1:
            	noticetalksendbtn.setEnabled(true);
        		noticetalksendbtn.setClickable(true);
            	//隐藏输入框
				InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm1 != null) {
					imm1.hideSoftInputFromWindow(NoticeDetailActivity.this.getWindow().getDecorView().getWindowToken(), 0);
				}
				NoticeDetailActivity.this.noticedetailtitlebar.requestFocus();
            	Toast.makeText(NoticeDetailActivity.this, urlclient.wrongstr, Toast.LENGTH_SHORT).show();
                break;  
            }  
            super.handleMessage(msg);  
		}  
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_detail);
		
		// Registers the activity in the app-wide list kept by MyApplication.
		MyApplication.getInstance().addActivity(this);
		
		inflater=LayoutInflater.from(this);
		noticeid=getIntent().getStringExtra("noticeid");
	
		setTitle();	
		setUI();

		// Listeners are attached only after setTitle() and setUI(), which assign the buttons.
		barleftbtn.setOnClickListener(new backclick());
		noticetalksendbtn.setOnClickListener(new talksendclick());
		this.getnoticedetail(UrlVO.getnoticedetail_Url+"?id="+noticeid);
}
private void getnoticedetail(final String url) {
	new Thread(){  
           public void run() {  
        	   // Obtaining the message from the handler sets it as the target that sendMessage
        	   // delivers to.
        	   Message msg = getnoticedetailHandler.obtainMessage();
        	   try{
        		   // Each request has its own client, handed to the handler with the message, so
        		   // overlapping requests do not read each other's response.
        		   UrLClient urlclient=new UrLClient();
        		   msg.obj = urlclient;
        		   // msg.what is set to 0 only when the call returns "success"; an exception sets
        		   // it to 1.
        		   if(urlclient.getSendCookiesData(url,NoticeDetailActivity.this).equals("success")){
        			   msg.what = 0;  
        		   }
        	   }catch (Exception e) {  
           	  		e.printStackTrace();  
           	  		msg.what = 1;  
           	   }  
        	   NoticeDetailActivity.this.getnoticedetailHandler.sendMessage(msg); 
           }  
       }.start();
}

	private void setTitle(){
		//titlebar wholepage
		titlebar=(RelativeLayout)inflater.inflate(R.layout.sport_title_bar, null);
		noticedetailtitlebar=(RelativeLayout)findViewById(R.id.noticedetailtitlebar);
		noticedetailtitlebar.addView(titlebar);
		bartitleTxt=(TextView)titlebar.findViewById(R.id.bartitleTxt);
		barleftbtn=(Button)titlebar.findViewById(R.id.barleftbtn);
		barrightbtn=(Button)titlebar.findViewById(R.id.barrightbtn);
		wifiimg=(ImageView)titlebar.findViewById(R.id.wifiimg);
		barleftbtn.setBackgroundResource(R.drawable.back_btn);
		barrightbtn.setVisibility(View.INVISIBLE);
		// The wifi icon depends on StaticData.hasxiawifi.
		if(!StaticData.hasxiawifi){
			wifiimg.setImageBitmap(StaticData.readBitMap(this, R.drawable.wifiimg));
		}else{
			wifiimg.setImageBitmap(StaticData.readBitMap(this, R.drawable.wifion));
		}
		StaticData.buttonnowscale(barleftbtn, 88, 120);
		StaticData.buttonnowscale(barrightbtn, 88, 106);
		StaticData.imageviewnowscale(wifiimg, 88, 45);
		StaticData.relativeLayoutnowscale(noticedetailtitlebar, 88, 0);
	
		bartitleTxt.setText("公告详情");
		//titlebar end
	}
	private void setUI(){
		noticebartalkback=(LinearLayout)findViewById(R.id.noticebartalkback);
		noticetalkwriteback=(RelativeLayout)findViewById(R.id.noticetalkwriteback);
		noticetalkwriteTxt=(EditText)findViewById(R.id.noticetalkwriteTxt);
		noticetalksendbtn=(Button)findViewById(R.id.noticetalksendbtn);

		StaticData.linearlayoutnowscale(noticebartalkback, 100, 0);
		StaticData.relativeLayoutnowscale(noticetalkwriteback, 65, 548);

		noticedetaillist=(XListView)findViewById(R.id.noticedetaillist);
		
		// Both gestures are on, and both lead to a full reload of the same URL.
		noticedetaillist.setPullRefreshEnable(true);
		noticedetaillist.setPullLoadEnable(true);
		noticedetaillist.setXListViewListener(this);

	}
	private void initlist(){
		 adapater=new NoticeDetailAdapter(this, list,NoticeDetailActivity.this);				
		 noticedetaillist.setAdapter(adapater);
		 // 列表只在下拉时才调onRefresh，新列表后的下拉也要取数据
		 isfrist=false;
	}
	public void onRefresh() {
        // isfrist stays false (initlist() does not arm it), so every pull refetches the whole
        // notice.
        if(isfrist){
        	isfrist=false;
        	this.stopload();
        }else{
        	this.getnoticedetail(UrlVO.getnoticedetail_Url+"?id="+noticeid);
        }
    }
    /**
     * The URL carries no page or offset, so a load-more fetches the whole notice and its comments
     * again.
     */
    public void onLoadMore() {
    	this.getnoticedetail(UrlVO.getnoticedetail_Url+"?id="+noticeid);
    }
    private void stopload(){
    	noticedetaillist.stopRefresh();
        noticedetaillist.stopLoadMore();
        // The refresh label shows the local time, to the minute, when the last request finished.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date curDate = new Date(System.currentTimeMillis());// 获得系统时间
        String nowdatestr = formatter.format(curDate);
        noticedetaillist.setRefreshTime(nowdatestr);
    }

    /**
     * Called by the adapter through Callback. The keyboard is hidden before acting on any row
     * click.
     */
    public void click(View v) {//implements Callback 
    	//隐藏输入框
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(NoticeDetailActivity.this.getWindow().getDecorView().getWindowToken(), 0);
		}
		NoticeDetailActivity.this.noticedetailtitlebar.requestFocus();
        switch (v.getId()) {
        case R.id.noticezancontent: 
        	// Any value other than "false", such as "true", sends the cancel request instead of
        	// the like request.
        	if(list.get(0).get("hasthinkgood").toString().equals("false")){
	        	//点赞
	        	thinkgoodnotice(UrlVO.noticegood_Url+"?id="+noticeid);
        	}else{
        		thinkgoodnoticecancel(UrlVO.noticegoodcancel_Url+"?id="+noticeid);
        	}
            break;
        case R.id.sportdetail2content:
    		// The row's tag holds its index in list; row 0 is the notice, so tag 3 is the third
    		// comment.
    		int tag=Integer.valueOf(v.getTag().toString());
    		nowreplypos=tag;
            Intent i1 = new Intent(NoticeDetailActivity.this, TalkDetailActivity.class); 
            i1.putExtra("talkid", list.get(tag).get("_id").toString());
            i1.putExtra("talkcontent", list.get(tag).get("content").toString());
            i1.putExtra("talktime", list.get(tag).get("date").toString());
            i1.putExtra("user", list.get(tag).get("_userfk").toString());
            i1.putExtra("replynum", list.get(tag).get("reply_num").toString());
            // Request code 1 is the one onActivityResult checks before updating the reply count.
            startActivityForResult(i1, 1);//带返回值
            break; 
        default:
            break;
        }
    }
    private void thinkgoodnotice(final String url) {
		new Thread(){  
            public void run() {  
         	   Message msg = thinkgoodnoticeHandler.obtainMessage();
         	   try{
         		   UrLClient urlclient=new UrLClient();
         		   // 这次请求的client随消息交给Handler，两次请求互不覆盖
         		   msg.obj = urlclient;
         		   if(urlclient.getSendCookiesData(url,NoticeDetailActivity.this).equals("success")){
         			   msg.what = 0;  
         		   }
         	   }catch (Exception e) {  
            	  		e.printStackTrace();  
            	  		msg.what = 1;  
            	   }  
         	   NoticeDetailActivity.this.thinkgoodnoticeHandler.sendMessage(msg); 
            }  
        }.start();
	}
    
    private void thinkgoodnoticecancel(final String url) {
		new Thread(){  
            public void run() {  
         	   Message msg = thinkgoodnoticecancelHandler.obtainMessage();
         	   try{
         		   UrLClient urlclient=new UrLClient();
         		   // 这次请求的client随消息交给Handler，两次请求互不覆盖
         		   msg.obj = urlclient;
         		   if(urlclient.getSendCookiesData(url,NoticeDetailActivity.this).equals("success")){
         			   msg.what = 0;  
         		   }
         	   }catch (Exception e) {  
            	  		e.printStackTrace();  
            	  		msg.what = 1;  
            	   }  
         	   NoticeDetailActivity.this.thinkgoodnoticecancelHandler.sendMessage(msg); 
            }  
        }.start();
	}
    private class talksendclick implements View.OnClickListener{

  		public void onClick(View v) {
  			// The button is disabled before the check; the empty-input branch below re-enables it,
  			// and sendnoticeHandler does so for a send.
  			noticetalksendbtn.setEnabled(false);
  			noticetalksendbtn.setClickable(false);
  			// Input made only of whitespace counts as empty and is not sent.
  			if(noticetalkwriteTxt.getText().toString().trim().equals("")){
  				//隐藏输入框
  				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
  				if (imm != null) {
  					imm.hideSoftInputFromWindow(NoticeDetailActivity.this.getWindow().getDecorView().getWindowToken(), 0);
  				}
  				NoticeDetailActivity.this.noticedetailtitlebar.requestFocus();
  				Toast.makeText(NoticeDetailActivity.this, "请输入评论内容", Toast.LENGTH_SHORT).show();
  				noticetalksendbtn.setEnabled(true);
  	  			noticetalksendbtn.setClickable(true);
  			}else{
  				NoticeDetailActivity.this.sendnotice(UrlVO.createtalk_Url);
  			}
  		}
  		
  	}
    /**
     * The comment text is read from the EditText on the worker thread at send time and trimmed.
     */
    private void sendnotice(final String url) {
		new Thread(){  
           public void run() {  
        	   Message msg = sendnoticeHandler.obtainMessage();
        	   try{
        		   UrLClient urlclient=new UrLClient();	      
        		   // 这次请求的client随消息交给Handler，两次请求互不覆盖
        		   msg.obj = urlclient;
        		   JSONObject obj=new JSONObject();
        		   obj.put("type", "notice");  
        		   obj.put("id", noticeid); 
        		   obj.put("remind_user_id", names); 
        		   obj.put("content", noticetalkwriteTxt.getText().toString().trim());   		   
        		   // The body is a JSON object whose "type" is "notice", posted with the session
        		   // cookies.
        		   if(urlclient.postsendCookiesData(url,obj,NoticeDetailActivity.this).equals("success")){
        			   msg.what = 0;  
        		   }
        	   }catch (Exception e) {  
           	  		e.printStackTrace();  
           	  		msg.what = 1;  
           	   }  
        	   sendnoticeHandler.sendMessage(msg); 
           }  
       }.start();
		
	}
    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        super.onActivityResult(requestCode, resultCode, data);  
        if(requestCode == 1) {// 在本activity中跳转后的回调   
        	// The reply count returned by TalkDetailActivity replaces the row's reply_num, and
        	// setSelection scrolls the list back to that row.
        	String reply=data.getStringExtra("replynum");
        	HashMap<String,Object> replymap=new HashMap<String, Object>();    
        	replymap =list.get(nowreplypos);
        	replymap.put("reply_num",reply);
        	list.set(nowreplypos, replymap);
        	adapater.notifyDataSetChanged();
        	noticedetaillist.setSelection(nowreplypos);
        }
        
    }
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        // The back key does the same as backclick: it returns RESULT_OK with "type" set to
        // thinktype, then finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {  
            Intent i = new Intent();  
            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);  
            i.putExtra("type",thinktype);
            NoticeDetailActivity.this.setResult(RESULT_OK, i);  
            finish();  
      
            return true;  
        }  
        return super.onKeyDown(keyCode, event);  
    }  
	 @Override
	protected void onPause() {
		// Only replies already queued are dropped here; a worker that posts after the pause still
		// gets its message handled.
		thinkgoodnoticeHandler.removeCallbacksAndMessages(null);
	    thinkgoodnoticecancelHandler.removeCallbacksAndMessages(null);
	    sendnoticeHandler.removeCallbacksAndMessages(null);
	    getnoticedetailHandler.removeCallbacksAndMessages(null);
		System.gc();
		super.onPause();
	}
	 @Override
	protected void onDestroy() {
		thinkgoodnoticeHandler.removeCallbacksAndMessages(null);
	    thinkgoodnoticecancelHandler.removeCallbacksAndMessages(null);
	    sendnoticeHandler.removeCallbacksAndMessages(null);
	    getnoticedetailHandler.removeCallbacksAndMessages(null);

		// Views are released in onDestroy; a reply that a request thread posts after this is
		// dropped by the handlers, which check noticedetailtitlebar first.
		noticedetailtitlebar.removeAllViews();
		noticedetailtitlebar=null;
		noticebartalkback=null;
		noticetalkwriteback=null;
		noticetalkwriteTxt=null;
		noticetalksendbtn=null;
		noticedetaillist=null;
		adapater=null;
		if(list!=null)
			list.clear();
		
		// Swaps to an empty layout after the view fields are set to null.
		setContentView(R.layout.view_null); 
		System.gc();
		super.onDestroy();
	}


	/**
	 * The title bar's back button, returning the same result as the back key in onKeyDown.
	 */
	private class backclick implements View.OnClickListener{

		public void onClick(View v) {
    		Intent i = new Intent();  
            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);  
            i.putExtra("type",thinktype);
            NoticeDetailActivity.this.setResult(RESULT_OK, i);  
            finish(); 
		}
}

}
