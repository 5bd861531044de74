/*
 * Shows a web page, whose address comes from the intent's "url" extra, in a WebView under an
 * inflated title bar. Back, by button or key, either just closes the screen or, when the stored
 * identity is "temp", starts a logout request on a worker thread. That thread reports to a
 * main-thread Handler with what 0 for a completed call or 1 for an exception. The handler clears
 * the stored profile keys. It then either opens LoginActivity or, when "isxialogin" is "true",
 * runs a second logout that posts the device's Wi-Fi IP and stored user index. Both handlers read
 * the shared urlclient field, so each depends on its worker thread having assigned it before
 * sending the message.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarovan.staticPackage.AlertWindow;
import com.drarovan.staticPackage.MyApplication;
import com.drarovan.staticPackage.StaticData;
import com.drarovan.urlget.Json;
import com.drarovan.urlget.UrLClient;
import com.drarovan.urlget.UrlVO;

import org.json.JSONObject;

public class WebActivity extends BaseActivity {
	private WebView webpage;

	private LayoutInflater inflater;
	private RelativeLayout titlebar;
	private Button barleftbtn, barrightbtn;
	private TextView bartitleTxt;
	/**
	 * Replaced by each worker thread before its request; the handlers read its getInput()
	 * afterwards on the main thread.
	 */
	private UrLClient urlclient;
	private Json jsonGet = new Json();
	private AlertWindow alertpop;
	private LinearLayout webtitlebar;
	private ImageView wifiimg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		MyApplication.getInstance().addActivity(this);
		inflater = LayoutInflater.from(this);
		// setTitle must run before the listener is attached, because it is what assigns
		// barleftbtn.
		setTitle();
		setUI();
		barleftbtn.setOnClickListener(new backclick());
	}

	/*
	 * 初始化布局UI管理
	 */
	private void setTitle() {
		// Inflated without a parent and then appended to the webtitlebar container in the activity
		// layout.
		titlebar = (RelativeLayout) inflater.inflate(R.layout.sport_title_bar,
				null);

		webtitlebar = (LinearLayout) findViewById(R.id.webtitlebar);
		webtitlebar.addView(titlebar);

		bartitleTxt = (TextView) titlebar.findViewById(R.id.bartitleTxt);
		barleftbtn = (Button) titlebar.findViewById(R.id.barleftbtn);
		barrightbtn = (Button) titlebar.findViewById(R.id.barrightbtn);
		wifiimg = (ImageView) titlebar.findViewById(R.id.wifiimg);
		barleftbtn.setBackgroundResource(R.drawable.back_btn);

		// INVISIBLE rather than GONE, so the hidden button still takes its space in the bar.
		barrightbtn.setVisibility(View.INVISIBLE);

		// The icon follows StaticData.hasxiawifi: false shows wifiimg, true shows wifion.
		if (StaticData.hasxiawifi == false) {
			wifiimg.setImageBitmap(StaticData.readBitMap(this,
					R.drawable.wifiimg));
		} else {
			wifiimg.setImageBitmap(StaticData.readBitMap(this,
					R.drawable.wifion));
		}
		StaticData.buttonnowscale(barleftbtn, 88, 120);
		StaticData.buttonnowscale(barrightbtn, 88, 106);
		StaticData.imageviewnowscale(wifiimg, 88, 45);
		StaticData.linearlayoutnowscale(webtitlebar, 88, 0);

		bartitleTxt.setText("网页");
	}

	/*
	 * 初始化界面
	 */
	private void setUI() {
		String url = getIntent().getStringExtra("url");
		if (!url.startsWith("http")) {
			url = "http://" + url;
		}
		webpage = (WebView) findViewById(R.id.webpage);
		this.webpage.removeJavascriptInterface("searchBoxJavaBridge_");
		webpage.loadUrl(url);
		// Returning true after loading in the same view keeps every link navigation inside this
		// WebView.
		webpage.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);// 使用当前WebView处理跳转
				return true;// true表示此事件在此处被处理，不需要再广播
			}
		});
		webpage.getSettings().setJavaScriptEnabled(true);
	}

	/*
	 * 背影点按事件
	 */
	private class backclick implements View.OnClickListener {
		/**
		 * Same decision as the back key in onKeyDown: a "temp" identity triggers the logout flow,
		 * anything else just finishes.
		 */
		public void onClick(View v) {
			if (UrlVO.getShareData("identity", WebActivity.this).equals("temp")) {
				getlogout(UrlVO.logout_Url);
			} else {
				finish();
			}
		}
	}

	/**
	 * Runs the request off the main thread and hands the outcome to logoutHandler.
	 */
	private void getlogout(final String url) {
		new Thread() {
			public void run() {
				// obtainMessage starts with what 0, so any reply without an exception, "success"
				// or not, reaches case 0.
				Message msg = logoutHandler.obtainMessage();
				try {
					urlclient = new UrLClient();
					if (urlclient.getSendCookiesData(url, WebActivity.this)
							.equals("success")) {
						msg.what = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 1;
				}
				logoutHandler.sendMessage(msg);// 结果返回
			}
		}.start();
	}

	/**
	 * Created with the no-argument constructor during activity construction, so messages are
	 * handled on the main thread, where UI and navigation calls are allowed.
	 */
	@SuppressLint("HandlerLeak")
	Handler logoutHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 发送http请求返回值
			case 0:
				// An empty or missing response body returns early, with nothing cleared and the
				// screen left open.
				String httpstr = urlclient.getInput();
				if (httpstr == null || httpstr.equals("")) {
					return;
				}
				// Clears sixteen stored keys. "isxialogin" is not among them, so it is still
				// readable for the branch below.
				UrlVO.clearShareData("personid", WebActivity.this);
				UrlVO.clearShareData("phone", WebActivity.this);
				UrlVO.clearShareData("photo", WebActivity.this);
				UrlVO.clearShareData("nickname", WebActivity.this);
				UrlVO.clearShareData("underwrite", WebActivity.this);
				UrlVO.clearShareData("sex", WebActivity.this);
				UrlVO.clearShareData("email", WebActivity.this);
				UrlVO.clearShareData("identity", WebActivity.this);
				UrlVO.clearShareData("job", WebActivity.this);
				UrlVO.clearShareData("tag", WebActivity.this);
				UrlVO.clearShareData("friends", WebActivity.this);
				UrlVO.clearShareData("ispublic", WebActivity.this);
				UrlVO.clearShareData("schoolid", WebActivity.this);
				UrlVO.clearShareData("schoolname", WebActivity.this);
				UrlVO.clearShareData("city", WebActivity.this);
				UrlVO.clearShareData("islogin", WebActivity.this);
				if (UrlVO.getShareData("isxialogin", WebActivity.this).equals(
						"true")) {
					logoutruijie(UrlVO.ruijielogout_Url);
				} else {
					Intent i = new Intent(WebActivity.this, LoginActivity.class);
					// CLEAR_TOP drops any activities above an existing LoginActivity in the task
					// rather than stacking a new copy on them.
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					finish();
				}
				break;
			// 异常捕捉返回值
			case 1:
				// On an exception the same keys are cleared without any response check, so a
				// failed request still logs out locally.
				UrlVO.clearShareData("personid", WebActivity.this);
				UrlVO.clearShareData("phone", WebActivity.this);
				UrlVO.clearShareData("photo", WebActivity.this);
				UrlVO.clearShareData("nickname", WebActivity.this);
				UrlVO.clearShareData("underwrite", WebActivity.this);
				UrlVO.clearShareData("sex", WebActivity.this);
				UrlVO.clearShareData("email", WebActivity.this);
				UrlVO.clearShareData("identity", WebActivity.this);
				UrlVO.clearShareData("job", WebActivity.this);
				UrlVO.clearShareData("tag", WebActivity.this);
				UrlVO.clearShareData("friends", WebActivity.this);
				UrlVO.clearShareData("ispublic", WebActivity.this);
				UrlVO.clearShareData("schoolid", WebActivity.this);
				UrlVO.clearShareData("schoolname", WebActivity.this);
				UrlVO.clearShareData("city", WebActivity.this);
				UrlVO.clearShareData("islogin", WebActivity.this);
				if (UrlVO.getShareData("isxialogin", WebActivity.this).equals(
						"true")) {
					logoutruijie(UrlVO.ruijielogout_Url);
				} else {
					Intent i = new Intent(WebActivity.this, LoginActivity.class);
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
	/**
	 * Both outcomes clear "ruijieuserIndex" and open LoginActivity with "account_removed" set to
	 * true. This activity is not finished here.
	 */
	@SuppressLint("HandlerLeak")
	Handler ruijielogoutHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 发送http请求返回值
			case 0:
				String httpstr = urlclient.getInput();
				if (httpstr == null || httpstr.equals("")) {
					return;
				}
				UrlVO.clearShareData("ruijieuserIndex", WebActivity.this);
				Intent intent = new Intent(WebActivity.this, LoginActivity.class);
				// NEW_TASK is added on top of whatever flags the intent already carries, unlike
				// the setFlags call in the first handler.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("account_removed", true);
				startActivity(intent);
				break;
			// 异常捕捉返回值
			case 1:
				UrlVO.clearShareData("ruijieuserIndex", WebActivity.this);
				Intent intent1 = new Intent(WebActivity.this, LoginActivity.class);
				intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent1.putExtra("account_removed", true);
				startActivity(intent1);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Posts a JSON body with "userip" and "userIndex" on a worker thread and reports to
	 * ruijielogoutHandler, using the same 0/1 convention.
	 */
	private void logoutruijie(final String url) {
		new Thread() {
			public void run() {
				Message msg = ruijielogoutHandler.obtainMessage();
				try {
					urlclient = new UrLClient();
					JSONObject obj = new JSONObject();
					WifiManager wifiManager = (WifiManager) WebActivity.this
							.getSystemService(Context.WIFI_SERVICE);
					// Wi-Fi is switched on if it is off before the connection info is read.
					if (!wifiManager.isWifiEnabled()) {// 确认WiFi打开
						wifiManager.setWifiEnabled(true);
					}
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();
					int ipAddress = wifiInfo.getIpAddress();
					String ip = intToIp(ipAddress);
					obj.put("userip", ip);
					obj.put("userIndex",
							UrlVO.getShareData("ruijieuserIndex",
									WebActivity.this));
					if (urlclient.postCookiesData(url, obj, WebActivity.this)
							.equals("success")) {
						msg.what = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 1;
				}
				ruijielogoutHandler.sendMessage(msg);// 结果返回
			}
		}.start();
	}

	// 将整型IP（低字节在前）转为点分格式
	private String intToIp(int i) {
		// Reads the lowest byte first, e.g. 0x0100A8C0 gives 192.168.0.1. Masking each shift with
		// 0xFF keeps negative ints from producing negative parts.
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
				+ "." + ((i >> 24) & 0xFF);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only ACTION_DOWN of the back key is consumed. Every other key goes to the superclass,
		// and its result is returned.
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (UrlVO.getShareData("identity", WebActivity.this).equals("temp")) {
				getlogout(UrlVO.logout_Url);
			} else {
				finish();
			}
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	protected void onDestroy() {
		// Detaches the title bar and drops view references, then swaps in an empty layout before
		// super.onDestroy so the old views are no longer held by the window.
		webtitlebar.removeAllViews();
		webtitlebar = null;
		webpage = null;
		setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();
	}

}
