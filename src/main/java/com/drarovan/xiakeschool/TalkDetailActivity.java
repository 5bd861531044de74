/*
 * Shows one message thread, the main post plus its replies, in a pull-to-refresh list and lets the
 * user post a reply to it. onCreate reads the thread from the launching Intent, builds the title
 * bar and input bar, then calls getreplydetail, which runs the request on a worker thread and
 * hands the UrLClient to getreplyHandler to rebuild the list. A send click goes through
 * talksendclick and sendtreply to sendreplyHandler, which clears the input, counts the reply and
 * fetches the thread again. The reply target (replyid, remind_user_id) is shared state set by the
 * response handler and by click, then read by sendtreply. The reply count goes back to the caller
 * as the activity result.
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

import com.drarovan.adapterpackage.TalkDetailAdapter;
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

public class TalkDetailActivity extends BaseActivity implements XListView.IXListViewListener,TalkDetailAdapter.Callback{
	private RelativeLayout talkdetailtitlebar;//标题栏布局
	private Button barleftbtn,barrightbtn;//标题栏左，右按钮
	private TextView bartitleTxt;//标题栏文字
	private ImageView wifiimg;//无线图标
	private RelativeLayout titlebar;//标题栏

	private Button ttalkaddbtn,ttalksendbtn;
	private LinearLayout tbartalkback;
	private RelativeLayout ttalkwriteback;
	private EditText ttalkwriteTxt;

	private XListView talkdetaillist;
	private TalkDetailAdapter adapater;
	private UrLClient urlclient;
	private LayoutInflater inflater;
	private AlertWindow alertpop;
	/**
	 * replyid and remind_user_id say what the next send answers and whom it notifies; after each
	 * fetch they point at the main message and its author until a row click changes them.
	 */
	private String talkid,talkcontent,talktime,replyid;
	private String user,remind_user_id;
	/**
	 * replynum starts from the "replynum" extra and goes up by one per confirmed send; tag is the
	 * row index of the last clicked row.
	 */
	private int replynum, tag;
	//获取数据
	private Json jsonGet = new Json();
	@SuppressLint("HandlerLeak")
	Handler getreplyHandler = new Handler(){
		public void handleMessage(Message msg) {
			// 页面已销毁（onDestroy清空了控件）时不再处理应答
			if (talkdetailtitlebar == null) {
				return;
			}
			UrLClient urlclient = (UrLClient) msg.obj;
			stopload();
			switch (msg.what) {
			case 0:
				String httpstr = urlclient.getInput();
				if(httpstr!=null&&!httpstr.equals("")){
					if(jsonGet.getReturnValue(httpstr,"success").equals("1")){
						// The old list is cleared before replacement because the previous adapter
						// still holds it.
						if(list!=null){
							list.clear();
						}
						list = new ArrayList<HashMap<String,Object>>();
						String datastr = jsonGet.getReturnValue(httpstr,"data");
						String fabuuser = jsonGet.getReturnValue(datastr,"_userfk");
						//将第一条列表和所有回复评论列表合在一起
						HashMap<String, Object> mainobj = new HashMap<String, Object>();
						mainobj.put("userid",jsonGet.getReturnValue(fabuuser,"_id"));
						mainobj.put("username",jsonGet.getReturnValue(fabuuser,"nickname"));
						mainobj.put("userimg",jsonGet.getReturnValue(fabuuser,"_filefk"));
						mainobj.put("talkid", talkid);
						mainobj.put("talkcontent", jsonGet.getReturnValue(datastr,"content"));
						mainobj.put("talktime", talktime);
						list.add(mainobj);
						//赋值
						String[] wordkey = {"date","content","_userfk","_id","_at"};
						// The reply rows are read later by click through their "_userfk" value.
						list = jsonGet.getJSONArraytitle(list, datastr, wordkey,"reply");
						// A new adapter is created on every successful fetch rather than notifying
						// the old one.
						initlist();
						// Resets the reply target to the main message and its author, so a send
						// with no row clicked answers the thread.
						replyid=talkid;
						remind_user_id=list.get(0).get("userid").toString();
					}else{
						if(alertpop!=null){
							alertpop.dismiss();
							alertpop=null;
						}
						alertpop = new AlertWindow(TalkDetailActivity.this, talkdetailtitlebar,ErrorReport.ErrorReportStr(jsonGet.getReturnValue(httpstr,"code")),false);
					}
				}
				break;
			case 1://连接失败显示
				Toast.makeText(TalkDetailActivity.this, urlclient.wrongstr, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();


	JSONArray names = new JSONArray();
	@SuppressLint("HandlerLeak")
	Handler sendreplyHandler = new Handler(){
		// Handles the result of a reply post; every branch of cases 0 and 1 re-enables the send
		// button that talksendclick disabled.
		public void handleMessage(Message msg) {
			// 页面已销毁（onDestroy清空了控件）时不再处理应答
			if (talkdetailtitlebar == null) {
				return;
			}
			UrLClient urlclient = (UrLClient) msg.obj;
			switch (msg.what) {
			case 0:
				String httpstr = urlclient.getInput();
				if(httpstr!=null&&!httpstr.equals("")){
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if(imm!=null){
						// Hides the keyboard and parks focus on the title bar so the input field
						// loses focus.
						imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);}
					talkdetailtitlebar.requestFocus();
					if(jsonGet.getReturnValue(httpstr,"success").equals("1")){
						ttalkwriteTxt.setText("");
						ttalkwriteTxt.setHint("");
						replynum++;//评论数
						ttalksendbtn.setEnabled(true);
						ttalksendbtn.setClickable(true);
						// Fetches the thread again so the new reply shows up.
						getreplydetail(UrlVO.getreply_Url+"?id="+talkid);
					}else{
						ttalksendbtn.setEnabled(true);
						ttalksendbtn.setClickable(true);
						if(alertpop!=null){
							alertpop.dismiss();
							alertpop=null;
						}
						alertpop = new AlertWindow(TalkDetailActivity.this, talkdetailtitlebar,ErrorReport.ErrorReportStr(jsonGet.getReturnValue(httpstr,"code")),false);
					}
				}else{
					// 没有应答内容也要恢复发送按钮，才能再发
					ttalksendbtn.setEnabled(true);
					ttalksendbtn.setClickable(true);
				}
				break;
			case 1://连接失败显示
				ttalksendbtn.setEnabled(true);
				ttalksendbtn.setClickable(true);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if(imm!=null){
					imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);}
				talkdetailtitlebar.requestFocus();
				Toast.makeText(TalkDetailActivity.this, urlclient.wrongstr, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_talk_detail);
		MyApplication.getInstance().addActivity(this);
		inflater = LayoutInflater.from(this);
		Intent i = getIntent();
		talkid = i.getStringExtra("talkid");
		talkcontent = i.getStringExtra("talkcontent");
		talktime = i.getStringExtra("talktime");
		user = i.getStringExtra("user");
		// The "replynum" extra must be a decimal string; Integer.valueOf throws otherwise.
		replynum = Integer.valueOf(i.getStringExtra("replynum"));
		setTitle();
		setUI();
		barleftbtn.setOnClickListener(new backclick());
		ttalksendbtn.setOnClickListener(new talksendclick());
		getreplydetail(UrlVO.getreply_Url+"?id="+talkid);
	}
	/**  进来应该获取的东西***/
	private void getreplydetail(final String url){
		// The request runs off the main thread; results reach the UI only through getreplyHandler.
		new Thread(){
			public void run() {
				// A message from obtainMessage starts with what 0, so a request that does not
				// return "success" still reaches case 0, which then checks the body.
				Message msg = getreplyHandler.obtainMessage();
				try {
					UrLClient urlclient = new UrLClient();
					// 这次请求的client随消息交给Handler，两次请求互不覆盖
					msg.obj = urlclient;
					if(urlclient.getSendCookiesData(url,TalkDetailActivity.this).equals("success")){
						msg.what = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 1;
				}
				getreplyHandler.sendMessage(msg);
			};
		}.start();
	}
	private void setTitle() {
		titlebar = (RelativeLayout)inflater.inflate(R.layout.sport_title_bar, null);
		talkdetailtitlebar =(RelativeLayout)findViewById(R.id.talkdetailtitlebar);
		talkdetailtitlebar.addView(titlebar);
		bartitleTxt=(TextView)titlebar.findViewById(R.id.bartitleTxt);
		barleftbtn = (Button)titlebar.findViewById(R.id.barleftbtn);
		barrightbtn = (Button)titlebar.findViewById(R.id.barrightbtn);
		wifiimg = (ImageView)titlebar.findViewById(R.id.wifiimg);
		barleftbtn.setBackgroundResource(R.drawable.back_btn);
		barrightbtn.setVisibility(View.INVISIBLE);
		// The icon follows StaticData.hasxiawifi, read once when the title is built.
		if(!StaticData.hasxiawifi){
			wifiimg.setImageBitmap(StaticData.readBitMap(this, R.drawable.wifiimg));
		}else{
			wifiimg.setImageBitmap(StaticData.readBitMap(this, R.drawable.wifion));
		}
		StaticData.buttonnowscale(barleftbtn,88, 120);
		StaticData.buttonnowscale(barrightbtn,88, 106);
		StaticData.imageviewnowscale(wifiimg,88,45);
		StaticData.relativeLayoutnowscale(talkdetailtitlebar,88,0);
		bartitleTxt.setText("留言");

	}
	private void setUI() {
		tbartalkback = (LinearLayout) findViewById(R.id.tbartalkback);
		ttalkaddbtn = (Button) findViewById(R.id.ttalkaddbtn);
		ttalkwriteback = (RelativeLayout) findViewById(R.id.ttalkwriteback);
	    ttalkwriteTxt = (EditText) findViewById(R.id.ttalkwriteTxt);
	    ttalksendbtn = (Button) findViewById(R.id.ttalksendbtn);
		StaticData.linearlayoutnowscale(tbartalkback,100,0);
		StaticData.buttonnowscale(ttalkaddbtn,100, 120);
		StaticData.relativeLayoutnowscale(ttalkwriteback,65, 548);
		talkdetaillist = (XListView) findViewById(R.id.talkdetaillist);
		// Pull-down refresh is on and load-more is off, which is why onLoadMore does nothing.
		talkdetaillist.setPullRefreshEnable(true);
		talkdetaillist.setPullLoadEnable(false);
		talkdetaillist.setXListViewListener(this);
	}

	private void initlist(){
		adapater = new TalkDetailAdapter(this, list,this);
		talkdetaillist.setAdapter(adapater);
	}
	@Override
	public void onRefresh() {
		getreplydetail(UrlVO.getreply_Url+"?id="+talkid);
	}
	@Override
	public void onLoadMore() {
	}

	/**
	 * Ends both list animations and stamps the refresh time as "yyyy-MM-dd HH:mm"; it runs for
	 * every fetch response, success or failure.
	 */
	private void stopload(){
		talkdetaillist.stopRefresh();
		talkdetaillist.stopLoadMore();
		SimpleDateFormat   formatter   =   new   SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date   curDate   =   new   Date(System.currentTimeMillis());//获取当前时间
		String   nowdatestr   =   formatter.format(curDate);
		talkdetaillist.setRefreshTime(nowdatestr);
	}
	@Override
	public void click(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if(imm!=null){
			imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);}
		talkdetailtitlebar.requestFocus();
		switch (v.getId()) {
		//回复主留言
		case R.id.sportdetail2content:
			// The view's tag holds the row index (an Integer). Row 0 is the main message, so its
			// "talkid" is the id of this thread.
			tag = Integer.valueOf(v.getTag().toString());
			replyid = list.get(tag).get("talkid").toString();
			remind_user_id = list.get(tag).get("userid").toString();
			popupInputMethodWindow();
			ttalkwriteTxt.requestFocus();
			break;
		//回复某条回复
		case R.id.sportdetail3content:
			// Replies to a reply still go to the thread (replyid = talkid); only the notified user
			// and the "@nickname" hint come from the tapped row's "_userfk" JSON.
			tag = Integer.valueOf(v.getTag().toString());
			replyid = talkid;
			remind_user_id = jsonGet.getReturnValue(list.get(tag).get("_userfk").toString(),"_id");
			ttalkwriteTxt.setHint("@"+jsonGet.getReturnValue(list.get(tag).get("_userfk").toString(),"nickname"));
			popupInputMethodWindow();
			ttalkwriteTxt.requestFocus();
			break;
		}
	}
	private void popupInputMethodWindow() {
		// Posting with zero delay queues the toggle behind the current click, after click has
		// hidden the keyboard, so the toggle shows it.
		tbartalkback.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) ttalksendbtn.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 0);
	}
	/**
	 * Sends the reply as JSON: word_id is replyid, remind_user_id is a one-element array, and
	 * content is the trimmed input text read on the worker thread.
	 */
	private void sendtreply(final String url){
		new Thread(){
			public void run() {
				Message msg = sendreplyHandler.obtainMessage();
				try {
					UrLClient urlclient = new UrLClient();
					// 这次请求的client随消息交给Handler，两次请求互不覆盖
					msg.obj = urlclient;
					JSONObject obj = new JSONObject();
					// names is rebuilt on each send, so only the current target is notified.
					names = new JSONArray();
					names.put(remind_user_id);
					obj.put("word_id", replyid);
					obj.put("remind_user_id", names);
					obj.put("content", ttalkwriteTxt.getText().toString().trim());
					if(urlclient.postsendCookiesData(url, obj, TalkDetailActivity.this).equals("success")){
						msg.what = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 1;
				}
				sendreplyHandler.sendMessage(msg);
			};
		}.start();
	}
	//点击键盘返回键的响应事件
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean back_res = false;
		if(keyCode == KeyEvent.KEYCODE_BACK&& event.getAction() == KeyEvent.ACTION_DOWN){
			Intent i = new Intent();
			i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			i.putExtra("replynum", String.valueOf(replynum));
			setResult(RESULT_OK, i);
			finish();
			back_res = true;
    		return back_res;
		}else{
			back_res = super.onKeyDown(keyCode, event);
			return back_res;
		}
	}
	protected void onPause() {
		// Drops responses already queued when the page pauses; ones that arrive later are still
		// delivered.
		getreplyHandler.removeCallbacksAndMessages(null);
		sendreplyHandler.removeCallbacksAndMessages(null);
		System.gc();
		super.onPause();
	};
	/**
	 * Removes pending messages, then nulls talkdetailtitlebar, which both handlers check before
	 * doing any work.
	 */
	protected void onDestroy() {
		//解除handler占用
		getreplyHandler.removeCallbacksAndMessages(null);
		sendreplyHandler.removeCallbacksAndMessages(null);
		//释放布局的image
		talkdetailtitlebar.removeAllViews();
		//释放变量
		talkdetailtitlebar = null;
		tbartalkback = null;
		ttalkaddbtn = null;
		ttalkwriteback = null;
	    ttalkwriteTxt = null;
	    ttalksendbtn = null;
		adapater = null;
		talkdetaillist = null;
		//释放整个界面
		setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();
	}

	/**
	 * Title bar back button, returning the same result as the hardware back key in onKeyDown.
	 */
	private class backclick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			Intent i = new Intent();
			i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			i.putExtra("replynum", String.valueOf(replynum));
			setResult(RESULT_OK, i);
			finish();
		}
	}

	private class talksendclick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// The button is disabled before anything else so that a second tap cannot start a
			// second post; it is enabled again right away on empty input, or by sendreplyHandler.
			ttalksendbtn.setEnabled(false);
			ttalksendbtn.setClickable(false);
			// Whitespace-only input counts as empty, because the check is made after trim.
			if(ttalkwriteTxt.getText().toString().trim().equals("")){
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if(imm!=null){
					imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);}
				talkdetailtitlebar.requestFocus();
				Toast.makeText(TalkDetailActivity.this, "请输入回复评论内容", Toast.LENGTH_SHORT).show();
				ttalksendbtn.setEnabled(true);
				ttalksendbtn.setClickable(true);
			}else{
				sendtreply(UrlVO.sendreply_Url);
			}
		}
	}

}
