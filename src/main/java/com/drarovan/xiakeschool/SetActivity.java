/*
 * Builds the settings screen: a title bar inflated into a container, and rows for push
 * notifications, phone change, password change, cache clearing, about, feedback and logout, each
 * wired to a click listener in onCreate after setTitle and setUI have looked up the views. The
 * push row toggles a stored "ispushclose" flag and starts or stops JPush to match. Logout runs a
 * network request on a worker thread and hands the result to logoutHandler on the main thread.
 * That handler wipes stored account keys, logs out of chat and either returns to the login screen
 * or chains a second logout request whose reply goes to ruijielogoutHandler. Cache clearing goes
 * through a confirmation popup, ClearWindow.
 */
package com.drarovan.xiakeschool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.easemob.chat.EMChatManager;
import com.drarovan.staticPackage.AlertWindow;
import com.drarovan.staticPackage.DataCleanManager;
import com.drarovan.staticPackage.MyApplication;
import com.drarovan.staticPackage.StaticData;
import com.drarovan.urlget.Json;
import com.drarovan.urlget.UrLClient;
import com.drarovan.urlget.UrlVO;

import org.json.JSONObject;

/**
 * The view fields are set once by setTitle and setUI, read by the click listeners and handlers,
 * and nulled in onDestroy.
 */
public class SetActivity extends BaseActivity {
	private RelativeLayout titlebar;
	private RelativeLayout settitlebar;
	private TextView bartitleTxt;
	private Button barleftbtn;
	private Button barrightbtn;
	private ImageView wifiimg;
	private LayoutInflater inflater;
	private boolean ispush;
	private LinearLayout pushitem; //推送设置
	private Button pushbtn;
	private LinearLayout phoneitem; //更换手机
	private TextView phoneTxt;
	private ImageView phonejian;
	private LinearLayout changepwditem; //修改登录密码
	private ImageView changepwdjian;
	private LinearLayout clearitem; //清除缓存
	private TextView clearTxt;
	private LinearLayout aboutusitem; //关于我们
	private ImageView aboutusjian;
	private LinearLayout suggestitem; //意见反馈
	private ImageView suggestjian;
	private LinearLayout logoutitem; //退出登录
	private Json jsonGet=new Json();
	private UrLClient urlclient;
	private AlertWindow alertpop;
	/**
	 * The confirmation popup now showing, if any; kept so a second click and onDestroy can dismiss
	 * it before it is replaced or the activity goes away.
	 */
	private ClearWindow clearpop;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		
		MyApplication.getInstance().addActivity(this);
		
		inflater=LayoutInflater.from(this);
		// setTitle and setUI must run before the listeners below are attached, since they assign
		// barleftbtn, pushbtn and the row layouts; attaching first would throw a
		// NullPointerException.
		setTitle();
		setUI();
		barleftbtn.setOnClickListener(new backclick());
		pushbtn.setOnClickListener(new pushclick());
		logoutitem.setOnClickListener(new logoutitemclick());
		phoneitem.setOnClickListener(new phoneitemclick());
		changepwditem.setOnClickListener(new changepwditemclick());
		aboutusitem.setOnClickListener(new aboutusitemclick());
		suggestitem.setOnClickListener(new suggestitemclick());
		clearitem.setOnClickListener(new clearitemclick());
	}
	
	//设置标题
	private void setTitle(){
		// The title bar layout is inflated with no parent and then added to the settitlebar
		// container, so its buttons are looked up on titlebar rather than through the activity's
		// findViewById.
		titlebar=(RelativeLayout)inflater.inflate(R.layout.sport_title_bar, null);
		settitlebar=(RelativeLayout)findViewById(R.id.settitlebar);
		settitlebar.addView(titlebar);
		bartitleTxt=(TextView)titlebar.findViewById(R.id.bartitleTxt);
		barleftbtn=(Button)titlebar.findViewById(R.id.barleftbtn);
		barrightbtn=(Button)titlebar.findViewById(R.id.barrightbtn);
		wifiimg=(ImageView)titlebar.findViewById(R.id.wifiimg);
		
		barleftbtn.setBackgroundResource(R.drawable.back_btn);
		barrightbtn.setVisibility(View.INVISIBLE);
		// The wifi icon reflects StaticData.hasxiawifi as it is when the screen is built; nothing
		// here updates it afterwards.
		if(!StaticData.hasxiawifi){
			wifiimg.setImageBitmap(StaticData.readBitMap(this, R.drawable.wifiimg));
		}else{
			wifiimg.setImageBitmap(StaticData.readBitMap(this, R.drawable.wifion));
		}
		
		StaticData.buttonnowscale(barleftbtn, 88, 120);
		StaticData.buttonnowscale(barrightbtn, 88, 106);
		
		StaticData.imageviewnowscale(wifiimg, 88, 45);
		StaticData.relativeLayoutnowscale(settitlebar, 88, 0);
		
		bartitleTxt.setText("设置");
	}
	
	private void setUI()
	{
		pushitem=(LinearLayout)findViewById(R.id.pushitem);
		pushbtn=(Button)findViewById(R.id.pushbtn);
		phoneitem=(LinearLayout)findViewById(R.id.phoneitem);
		phoneTxt=(TextView)findViewById(R.id.phoneTxt);
		phonejian=(ImageView)findViewById(R.id.phonejian);
		changepwditem=(LinearLayout)findViewById(R.id.changepwditem);
		changepwdjian=(ImageView)findViewById(R.id.changepwdjian);
		clearitem=(LinearLayout)findViewById(R.id.clearitem);
		clearTxt=(TextView)findViewById(R.id.clearTxt);
		aboutusitem=(LinearLayout)findViewById(R.id.aboutusitem);
		aboutusjian=(ImageView)findViewById(R.id.aboutusjian);
		suggestitem=(LinearLayout)findViewById(R.id.suggestitem);
		suggestjian=(ImageView)findViewById(R.id.suggestjian);
		logoutitem=(LinearLayout)findViewById(R.id.logoutitem);
		StaticData.linearlayoutnowscale(pushitem, 86,0);
		StaticData.linearlayoutnowscale(phoneitem, 86,0);
		StaticData.linearlayoutnowscale(changepwditem, 86,0);
		StaticData.linearlayoutnowscale(clearitem, 86,0);
		StaticData.linearlayoutnowscale(aboutusitem, 86,0);
		StaticData.linearlayoutnowscale(suggestitem, 86,0);
		StaticData.linearlayoutnowscale(logoutitem, 86,0);
		StaticData.imageviewnowscale(phonejian, 38, 20);
		StaticData.imageviewnowscale(changepwdjian, 38, 20);
		StaticData.imageviewnowscale(aboutusjian, 38, 20);
		StaticData.imageviewnowscale(suggestjian, 38, 20);
		StaticData.buttonnowscale(pushbtn, 51, 88);
		
        // Shows the stored phone number; logout clears this key.
        phoneTxt.setText(UrlVO.getShareData("phone", this));
		// The push switch shows "on" when "ispushclose" is "false", which is also what
		// UrlVO.getShareData returns for an unset key. "true" shows "off".
		if(UrlVO.getShareData("ispushclose", this).equals("false")){
			pushbtn.setBackgroundResource(R.drawable.ponbtn);
		}else{
			pushbtn.setBackgroundResource(R.drawable.poffbtn);
		}
        try {
			// If computing the cache size throws, the trace is printed and clearTxt keeps whatever
			// text the layout gave it.
			clearTxt.setText(DataCleanManager.getTotalCacheSize(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@SuppressLint("HandlerLeak")
	Handler logoutHandler=new Handler() {

		@Override
		public void handleMessage(Message msg) {
			UrLClient urlclient = (UrLClient) msg.obj;
			// In case 0, local account data is cleared only if this request's response body is
			// non-empty. In case 1 (request threw), it is cleared anyway, so the user is logged
			// out locally even when the server call fails.
			switch (msg.what) {
			case 0:
				// getInput is the response body held by the client that made this request; in case
				// 0 it decides whether logout goes ahead or the row is made clickable again.
				String httpstr=urlclient.getInput();
				if(httpstr!=null&&!httpstr.equals("")){
					UrlVO.clearShareData("personid", SetActivity.this);
					UrlVO.clearShareData("phone", SetActivity.this);
					UrlVO.clearShareData("photo", SetActivity.this);
					UrlVO.clearShareData("nickname", SetActivity.this);
					UrlVO.clearShareData("underwrite", SetActivity.this);
					UrlVO.clearShareData("sex", SetActivity.this);
					UrlVO.clearShareData("email", SetActivity.this);
					UrlVO.clearShareData("identity", SetActivity.this);
					UrlVO.clearShareData("job", SetActivity.this);
					UrlVO.clearShareData("tag", SetActivity.this);
					UrlVO.clearShareData("friends", SetActivity.this);
					UrlVO.clearShareData("ispublic", SetActivity.this);
					UrlVO.clearShareData("schoolid", SetActivity.this);
					UrlVO.clearShareData("schoolname", SetActivity.this);
					UrlVO.clearShareData("city", SetActivity.this);
					UrlVO.clearShareData("islogin", SetActivity.this);
					//退出聊天账号
					EMChatManager.getInstance().logout();
					// isxialogin is not among the keys cleared above, so it can still be read here
					// to decide whether a second logout request is needed.
					if(UrlVO.getShareData("isxialogin", SetActivity.this).equals("true")){
						// This activity is not finished on this path; ruijielogoutHandler opens
						// the login screen once that second request returns.
						logoutruijie(UrlVO.ruijielogout_Url);
					}else{
						Intent i=new Intent(SetActivity.this,LoginActivity.class);
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
						finish();
					}
				}else{
					//没有应答、没有退出，可以再点
					logoutitem.setClickable(true);
				}
				break;
			case 1:
				UrlVO.clearShareData("personid", SetActivity.this);
				UrlVO.clearShareData("phone", SetActivity.this);
				UrlVO.clearShareData("photo", SetActivity.this);
				UrlVO.clearShareData("nickname", SetActivity.this);
				UrlVO.clearShareData("underwrite", SetActivity.this);
				UrlVO.clearShareData("sex", SetActivity.this);
				UrlVO.clearShareData("email", SetActivity.this);
				UrlVO.clearShareData("identity", SetActivity.this);
				UrlVO.clearShareData("job", SetActivity.this);
				UrlVO.clearShareData("tag", SetActivity.this);
				UrlVO.clearShareData("friends", SetActivity.this);
				UrlVO.clearShareData("ispublic", SetActivity.this);
				UrlVO.clearShareData("schoolid", SetActivity.this);
				UrlVO.clearShareData("schoolname", SetActivity.this);
				UrlVO.clearShareData("city", SetActivity.this);
				UrlVO.clearShareData("islogin", SetActivity.this);
				//退出聊天账号
				EMChatManager.getInstance().logout();
				if(UrlVO.getShareData("isxialogin", SetActivity.this).equals("true")){
					logoutruijie(UrlVO.ruijielogout_Url);
				}else{
					Intent i=new Intent(SetActivity.this,LoginActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					finish();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};
	private void getlogout(final String url)
	{

		new Thread(){

			@Override
			public void run() {
				// obtainMessage returns a message whose what starts at 0, so a reply other than
				// "success" also lands in case 0 of logoutHandler, where the body check decides;
				// only an exception, including a null code making equals throw, selects case 1.
				Message msg=logoutHandler.obtainMessage();
				try{
					// 这次请求的client随消息交给Handler，请求之间互不覆盖
					UrLClient urlclient = new UrLClient();
					msg.obj = urlclient;
					String code=urlclient.getSendCookiesData(url,SetActivity.this);
					if(code.equals("success")){
						msg.what=0;
					}
				}catch(Exception e){
					e.printStackTrace();
					msg.what=1;
				}
				// The message is sent from the worker thread, but logoutHandler was created with
				// the activity on the main thread, so handleMessage runs there and may touch
				// views.
				logoutHandler.sendMessage(msg);
			}


		}.start();
	}
	
	@SuppressLint("HandlerLeak")
	Handler ruijielogoutHandler=new Handler() {

		@Override
		public void handleMessage(Message msg) {
			UrLClient urlclient = (UrLClient) msg.obj;
			switch (msg.what) {
			case 0:
				String httpstr=urlclient.getInput();
				// A null or empty body in case 0 leaves the stored index and the screen as they
				// are.
				if(httpstr!=null&&!httpstr.equals("")){
					// ruijieuserIndex is cleared only here and in case 1, after logoutruijie has
					// already read it for the request.
					UrlVO.clearShareData("ruijieuserIndex", SetActivity.this);
					Intent intent = new Intent(SetActivity.this,LoginActivity.class);
					// FLAG_ACTIVITY_NEW_TASK is added and account_removed is passed as true;
					// unlike the other logout path, this activity is not finished here.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("account_removed", true);
					startActivity(intent);
				}
				break;
			case 1:
				// Case 1 performs the same steps without checking a reply, so a failed request
				// still clears the index and opens the login screen.
				UrlVO.clearShareData("ruijieuserIndex", SetActivity.this);
				Intent intent = new Intent(SetActivity.this,LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("account_removed", true);
				startActivity(intent);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};
	private void logoutruijie(final String url)
	{
		new Thread(){
			@Override
			public void run() {
				Message msg=ruijielogoutHandler.obtainMessage();
				try{
					UrLClient urlclient = new UrLClient();
					// 这次请求的client随消息交给Handler，请求之间互不覆盖
					msg.obj = urlclient;
					JSONObject obj=new JSONObject();
					// getSystemService is called from the worker thread; wifi is switched on if it
					// is off before the address is read.
					WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
					if (!wifiManager.isWifiEnabled()) {  
						wifiManager.setWifiEnabled(true);  
					}
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();
					// getIpAddress gives the IPv4 address packed in an int, which intToIp turns
					// into dotted form; an address of 0 yields 0.0.0.0.
					int ipAddress = wifiInfo.getIpAddress();
					String ip=intToIp(ipAddress);
					obj.put("userip", ip);
					obj.put("userIndex",UrlVO.getShareData("ruijieuserIndex", SetActivity.this));
					String code=urlclient.postCookiesData(url,obj,SetActivity.this);
					// As in getlogout, a non-success code leaves what at 0 and an exception sets
					// it to 1.
					if(code.equals("success")){
						msg.what=0;
					}
				}catch(Exception e){
					e.printStackTrace();
					msg.what=1;
				}
				ruijielogoutHandler.sendMessage(msg);
			}
		}.start();
	}
	private String intToIp(int i) {
		return (i & 0xFF ) + "."       +   
				((i >> 8 ) & 0xFF) + "."       +   
				((i >> 16 ) & 0xFF) + "."       +   
				( i >> 24 & 0xFF) ;
	}
	
	/**
	 * Finishes this screen, the same as the Back key in onKeyDown.
	 */
	private class backclick implements OnClickListener
	{
		@Override
		public void onClick(View v) {
			SetActivity.this.finish();
		}
	}
	
	/**
	 * Toggles by the stored flag rather than the button image: "true" means push is off, so a tap
	 * turns it on. JPush is resumed or stopped only when its own stopped state does not already
	 * match the new setting.
	 */
	private class pushclick implements OnClickListener
	{
		@Override
		public void onClick(View v) {
			if(UrlVO.getShareData("ispushclose", SetActivity.this).equals("true")){
				pushbtn.setBackgroundResource(R.drawable.ponbtn);
				UrlVO.saveShareData("ispushclose", "false", SetActivity.this);
				if(JPushInterface.isPushStopped(SetActivity.this)){
					JPushInterface.resumePush(SetActivity.this);
				}
			}else{
				pushbtn.setBackgroundResource(R.drawable.poffbtn);
				UrlVO.saveShareData("ispushclose", "true", SetActivity.this);
				if(!JPushInterface.isPushStopped(SetActivity.this)){
					JPushInterface.stopPush(SetActivity.this);
				}
			}
		}
	}
	
	private class logoutitemclick implements OnClickListener
	{
		@Override
		public void onClick(View v) {
			// 应答回来前不能再点，退出登录只走一次
			logoutitem.setClickable(false);
			getlogout(UrlVO.logout_Url);
		}
	}
	
	private class phoneitemclick implements OnClickListener
	{
		@Override
		public void onClick(View v) {
			Intent i=new Intent(SetActivity.this,ChangePhoneActivity.class);
			startActivity(i);
		}
	}
	
	private class changepwditemclick implements OnClickListener
	{
		@Override
		public void onClick(View v) {
			Intent i=new Intent(SetActivity.this,ChangPwdActivity.class);
			startActivity(i);
		}
	}
	
	private class suggestitemclick implements OnClickListener
	{
		@Override
		public void onClick(View v) {
			Intent i=new Intent(SetActivity.this,SuggestActivity.class);
			startActivity(i);
		}
	}
	
	private class aboutusitemclick implements OnClickListener
	{
		@Override
		public void onClick(View v) {
			Intent i=new Intent(SetActivity.this,AboutUsActivity.class);
			startActivity(i);
		}
	}
	
	private class clearitemclick implements OnClickListener
	{
		@Override
		public void onClick(View v) {
			// At most one popup is kept: any earlier one is dismissed before the new one, which
			// shows itself on construction, takes its place.
			if(clearpop!=null)
				clearpop.dismiss();
			clearpop=new ClearWindow(SetActivity.this, settitlebar);
		}
	}
	
	/**
	 * A full-screen confirmation popup that shows itself from its constructor, anchored at the top
	 * of the given parent view; confirm clears the cache and resets clearTxt, cancel only
	 * dismisses.
	 */
	public class ClearWindow extends PopupWindow {
		private LinearLayout poppaycontent;
		private TextView poppayTxt;
		private Button poppaysurebtn;
		private Button poppaycancelbtn;
		public ClearWindow(Context mContext, View parent){
			super(parent);
			View view = View.inflate(mContext, R.layout.pay_pop_window, null);
			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			// Focusable so the popup receives key and touch input while shown.
			setFocusable(true);
			setOutsideTouchable(false);
			// 设置弹出窗体的布局界面
			setContentView(view);
			// 指定窗体位置
			showAtLocation(parent, Gravity.TOP, 0, 0);
			update();
			poppaycontent=(LinearLayout)view.findViewById(R.id.poppaycontent);
			poppayTxt=(TextView)view.findViewById(R.id.poppayTxt);
			poppaysurebtn=(Button)view.findViewById(R.id.poppaysurebtn);
			poppaycancelbtn=(Button)view.findViewById(R.id.poppaycancelbtn);
			// Reuses the pay_pop_window layout and replaces its message text with the clear-cache
			// prompt.
			poppayTxt.setText("是否清理缓存");
			StaticData.linearlayoutnowscale(poppaycontent, 264, 584);
			StaticData.buttonnowscale(poppaysurebtn, 66, 197);
			StaticData.buttonnowscale(poppaycancelbtn, 66, 197);

			poppaysurebtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The popup is dismissed before clearing; if clearAllCache throws, the trace
					// is printed and the label is still set to "0K" without measuring the cache
					// again.
					dismiss();
					try{
						DataCleanManager.clearAllCache(SetActivity.this);
					}catch(Exception e){
						e.printStackTrace();
					}
					clearTxt.setText("0K");
				}
			});
			poppaycancelbtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}
	
	@Override
	protected void onDestroy() {
		// Drops logout replies already queued so neither handler runs against the views nulled
		// below; logoutHandler's empty-reply branch uses logoutitem.
		logoutHandler.removeCallbacksAndMessages(null);
		ruijielogoutHandler.removeCallbacksAndMessages(null);
		settitlebar.removeAllViews();
		settitlebar=null;
		// Dismisses an open confirmation popup so it is not left showing over the destroyed
		// activity.
		if(clearpop!=null){
			clearpop.dismiss();
			clearpop=null;
		}

		pushitem=null;
		pushbtn=null;
		phoneitem=null;
		phoneTxt=null;
		phonejian=null;
		changepwditem=null;
		changepwdjian=null;
		clearitem=null;
		clearTxt=null;
		aboutusitem=null;
		aboutusjian=null;
		suggestitem=null;
		suggestjian=null;
		logoutitem=null;
		// Swaps in the view_null layout so the activity no longer holds the settings view tree
		// before System.gc is requested and the superclass finishes destruction.
		setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();
	}
	
	
	/**
	 * 按键事件监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on key down finishes the activity and returns true to consume the event; other keys
		// get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
