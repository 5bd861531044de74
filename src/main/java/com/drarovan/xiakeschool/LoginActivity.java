/*
 * Runs the login screen: it restores saved fields, checks input, and drives a chain of network
 * steps that ends in the home or profile-completion screen. A login tap first fetches a fixed
 * public web page; if that fails with a body carrying a '?', a separate login is posted to
 * ruijielogin_Url before the main one. Each step runs on a new thread that stores its UrLClient in
 * the shared urlclient field and sends a Message to a Handler, which reads the reply on the main
 * thread and starts the next step. The steps run in the order getRuijiaLogin (optional),
 * getlogindata, getpersondata, then the chat login. The profile reply is copied into shared
 * preferences, which onResume reads to skip this screen once islogin is "true".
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
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.drarovan.chatpackage.DemoHXSDKHelper;
import com.drarovan.chatpackage.controller.HXSDKHelper;
import com.drarovan.chatpackage.db.UserDao;
import com.drarovan.chatpackage.domain.User;
import com.drarovan.http.AsyncHttpClient;
import com.drarovan.http.AsyncHttpResponseHandler;
import com.drarovan.staticPackage.AlertWindow;
import com.drarovan.staticPackage.MyApplication;
import com.drarovan.staticPackage.StaticData;
import com.drarovan.urlget.ErrorReport;
import com.drarovan.urlget.Json;
import com.drarovan.urlget.UrLClient;
import com.drarovan.urlget.UrlVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {// 登录页面
	private ImageView logo, loginusericon, loginuserline, loginpwdicon,
			loginpwdline, loginbackcontent;
	private LinearLayout logocontent, loginuserback, loginpwdback,
			loginuserwriteback, loginpwdwriteback;
	private EditText loginuserTxt, loginpwdTxt;
	private Button loginremberbtn, loginforgetbtn, loginbtn, otherloginbtn;
	private TextView logintitleTxt, loginnoticeTxt;
	private boolean isrember;
	private float scarle;
	private DisplayMetrics dm;
	private LayoutInflater inflater;
	private String persondata, queryString;
	private AlertWindow alertpop;
	private UrLClient urlclient;
	private Json jsonGet = new Json();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		MyApplication.getInstance().addActivity(this);
		dm = getApplicationContext().getResources().getDisplayMetrics();
		// 获取当前图片缩放比
		scarle = 1 * dm.widthPixels / 750f;
		// The scales are screen size over a 750 by 1334 reference, e.g. a 1080 by 1920 screen
		// gives 1080 / 750 = 1.44 and 1920 / 1334 ≈ 1.44; other screens use them through
		// StaticData and the saved "nowscarle" value.
		StaticData.nowscale = scarle;
		StaticData.highscale = 1 * dm.heightPixels / 1334f;
		StaticData.screenheight = dm.heightPixels;
		UrlVO.saveShareData("nowscarle", String.valueOf(scarle), LoginActivity.this);
		inflater = LayoutInflater.from(LoginActivity.this);
		logintitleTxt = (TextView) this.findViewById(R.id.logintitleTxt);
		StaticData.textviewnowscale(logintitleTxt, 88, 0);
		// Thread violations are only logged, but the VM policy ends the process when a leaked
		// SQLite object is found, so any cursor or database left open anywhere in the app will
		// crash it.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build();
		StrictMode.setThreadPolicy(policy);
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
				.detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath()
				.build());
		// Must run before the listeners are set, since the buttons stay null until setUI looks
		// them up.
		setUI();
		loginremberbtn.setOnClickListener(new loginremberclick());
		otherloginbtn.setOnClickListener(new otherloginclick());
		loginforgetbtn.setOnClickListener(new loginforgetclick());
		loginbtn.setOnClickListener(new loginclick());
	}

	/**
	 * Binds every view field and sizes each one through StaticData; onDestroy nulls these same
	 * fields, and the handlers test loginuserTxt to tell if that has happened.
	 */
	private void setUI() {
		logocontent = (LinearLayout) this.findViewById(R.id.logocontent);
		logo = (ImageView) this.findViewById(R.id.logo);
		loginuserback = (LinearLayout) this.findViewById(R.id.loginuserback);
		loginuserwriteback = (LinearLayout) this
				.findViewById(R.id.loginuserwriteback);
		loginusericon = (ImageView) this.findViewById(R.id.loginusericon);
		loginuserline = (ImageView) this.findViewById(R.id.loginuserline);
		loginuserTxt = (EditText) this.findViewById(R.id.loginuserTxt);
		loginpwdback = (LinearLayout) this.findViewById(R.id.loginpwdback);
		loginpwdwriteback = (LinearLayout) this
				.findViewById(R.id.loginpwdwriteback);
		loginpwdicon = (ImageView) this.findViewById(R.id.loginpwdicon);
		loginpwdline = (ImageView) this.findViewById(R.id.loginpwdline);
		loginpwdTxt = (EditText) this.findViewById(R.id.loginpwdTxt);
		loginremberbtn = (Button) this.findViewById(R.id.loginremberbtn);
		loginforgetbtn = (Button) this.findViewById(R.id.loginforgetbtn);
		loginbtn = (Button) this.findViewById(R.id.loginbtn);
		loginnoticeTxt = (TextView) this.findViewById(R.id.loginnoticeTxt);
		otherloginbtn = (Button) this.findViewById(R.id.otherloginbtn);
		loginbackcontent = (ImageView) this
				.findViewById(R.id.loginbackcontent);
		// Both large images are loaded through StaticData.readBitMap and set as bitmaps, not as
		// layout resources.
		loginbackcontent.setImageBitmap(StaticData.readBitMap(LoginActivity.this,
				R.drawable.loginback));
		logo.setImageBitmap(StaticData.readBitMap(LoginActivity.this,
				R.drawable.xiakelogoogo));
		StaticData.linearlayoutnowscale(logocontent, 315, 0);
		StaticData.imageviewnowscale(logo, 209, 328);
		StaticData.linearlayoutnowscale(loginuserback, 78, 653);
		StaticData.linearlayoutnowscale(loginpwdback, 78, 653);
		StaticData.linearlayoutnowscale(loginuserwriteback, 70, 653);
		StaticData.linearlayoutnowscale(loginpwdwriteback, 70, 653);
		StaticData.imageviewnowscale(loginusericon, 38, 44);
		StaticData.imageviewnowscale(loginpwdicon, 38, 44);
		StaticData.imageviewnowscale(loginuserline, 38, 2);
		StaticData.imageviewnowscale(loginpwdline, 38, 2);
		StaticData.buttonnowscale(loginremberbtn, 35, 166);
		StaticData.buttonnowscale(loginforgetbtn, 23, 82);
		StaticData.buttonnowscale(loginbtn, 76, 645);
		StaticData.buttonnowscale(otherloginbtn, 76, 645);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A saved islogin of "true" skips this screen; an empty saved nickname sends the user to
		// CompleteInfoActivity first, the same rule getpersonHandler applies after a fresh login.
		if (UrlVO.getShareData("islogin", this).equals("true")) {
			if (UrlVO.getShareData("nickname", this).equals("")) {
				Intent i = new Intent(LoginActivity.this,
						CompleteInfoActivity.class);
				startActivity(i);
			} else {
				Intent i = new Intent(LoginActivity.this, HomeActivity.class);
				startActivity(i);
			}
		} else {
			// The remember flag and its saved account and password are written only when the
			// profile fetch succeeds, so a toggle with no later login leaves them as they were.
			if (UrlVO.getShareData("isrember", this).equals("true")) {
				isrember = true;
				loginremberbtn
						.setBackgroundResource(R.drawable.rememberpwdok);
				loginuserTxt.setText(UrlVO.getShareData("remberaccount", this));
				loginpwdTxt.setText(UrlVO.getShareData("remberpwd", this));
			} else {
				isrember = false;
				loginremberbtn.setBackgroundResource(R.drawable.remeberpwdno);
				loginuserTxt.setText("");
				loginpwdTxt.setText("");
			}
		}
	}

	private class loginremberclick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Flips only the in-memory flag and the button image; the flag is persisted later, in
			// getpersonHandler.
			if (!isrember) {
				isrember = true;
				loginremberbtn.setBackgroundResource(R.drawable.rememberpwdok);
			} else {
				isrember = false;
				loginremberbtn.setBackgroundResource(R.drawable.remeberpwdno);
			}
		}
	}

	private class loginforgetclick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent i = new Intent(LoginActivity.this, ForgetPwdActivity.class);
			startActivity(i);
		}
	}

	private class otherloginclick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent i = new Intent(LoginActivity.this,
					OtherRegisterActivity.class);
			startActivity(i);
		}
	}

	private class loginclick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Hides the keyboard and moves focus to the logo container so neither edit field keeps
			// focus while the request runs.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(getWindow().getDecorView()
						.getWindowToken(), 0);
			}
			logocontent.requestFocus();
			// Both fields are checked after trim, so input of only spaces counts as empty; the
			// account is checked before the password, so only one prompt shows at a time.
			if (loginuserTxt.getText().toString().trim().equals("")) {
				// Any earlier alert is closed before a new one is built, which keeps a single
				// AlertWindow on screen.
				if (alertpop != null) {
					alertpop.dismiss();
				}
				alertpop = new AlertWindow(LoginActivity.this, logintitleTxt,
						"请输入身份证号、手机号、工号", false);
			} else if (loginpwdTxt.getText().toString().trim().equals("")) {
				if (alertpop != null) {
					alertpop.dismiss();
				}
				alertpop = new AlertWindow(LoginActivity.this, logintitleTxt, "请输入密码",
						false);
			} else {
				// Without a network only a toast is shown and no request starts.
				if (UrlVO.isNetworkConnected(LoginActivity.this)) {
					getBaidudata();
				} else {
					Toast.makeText(LoginActivity.this, "请连接网络", Toast.LENGTH_SHORT)
							.show();
				}
			}

		}
	}

	/**
	 * Picks the login path from a GET to a fixed public page: success goes straight to the main
	 * login, failure may need the extra login first.
	 */
	public void getBaidudata() {
		try {
			String url = "http://www.baidu.com";
			AsyncHttpClient client = new AsyncHttpClient();
			client.get(url, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String response) {
					Bundle data = new Bundle();
					data.putString("response", response);
					// Marks that the extra login was not used for this session, then starts the
					// main login.
					UrlVO.saveShareData("isxialogin", "false", LoginActivity.this);
					getlogindata(UrlVO.login_Url);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					// A null body is treated as an empty string, which then takes the toast branch
					// below.
					String str = "";
					if (responseBody != null) {
						str = new String(responseBody);
					}

					// Only the text after the first '?' is used; if the body holds several, the
					// part up to the next '?' is taken.
					if (str.contains("?")) {
						String[] queryStringarr = str.split("\\?");
						if (queryStringarr.length > 1) {
							// Needs more than 13 characters, then drops the last 12, e.g. a
							// 20-character part keeps its first 8; the rest is stored in
							// queryString for getRuijiaLogin.
							if (queryStringarr[1].length() > 13) {
								queryString = queryStringarr[1].substring(0,
										queryStringarr[1].length() - 12);
								getRuijiaLogin(UrlVO.ruijielogin_Url);
							} else {
								Toast.makeText(LoginActivity.this, "请连接网络",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(LoginActivity.this, "请连接网络",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(LoginActivity.this, "请连接网络",
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles the reply of getRuijiaLogin on the main thread; it reads the body from the shared
	 * urlclient field that the worker thread set.
	 */
	@SuppressLint("HandlerLeak")
	Handler ruijieloginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 页面已销毁（onDestroy清空了控件）时不再处理应答
			if (loginuserTxt == null) {
				return;
			}
			String httpstr;
			// obtainMessage starts what at 0 and only an exception sets 1, so case 0 runs unless
			// the request threw; the body itself decides success.
			switch (msg.what) {
			case 0:
				httpstr = urlclient.getInput();
				if (httpstr == null || httpstr.equals("")) {
					return;
				}
				// A result of "success" saves userIndex and the flag that the extra login was
				// used, then chains into the main login; any other result shows the message
				// ErrorReport maps from the reply's code.
				if (jsonGet.getReturnValue(httpstr, "result").equals("success")) {
					UrlVO.saveShareData("isxialogin", "true", LoginActivity.this);
					UrlVO.saveShareData("ruijieuserIndex",
							jsonGet.getReturnValue(httpstr, "userIndex"), LoginActivity.this);
					StaticData.hasxiawifi = true;
					getlogindata(UrlVO.login_Url);
				} else {
					if (alertpop != null) {
						alertpop.dismiss();
					}
					alertpop = new AlertWindow(LoginActivity.this,
							logintitleTxt, ErrorReport.ErrorReportStr(jsonGet
									.getReturnValue(httpstr, "code")), false);
				}
				break;
			// Shows the error text that the UrLClient stored in wrongstr.
			case 1:
				Toast.makeText(LoginActivity.this, urlclient.wrongstr,
						Toast.LENGTH_SHORT).show();
				break;

			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Runs the extra login off the main thread, posting the device's Wi-Fi address, the typed
	 * account and password, and the saved queryString.
	 */
	private void getRuijiaLogin(final String url) {
		new Thread() {
			public void run() {
				Message msg = ruijieloginHandler.obtainMessage();
				try {
					urlclient = new UrLClient();
					JSONObject obj = new JSONObject();
					WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
					if (!wifiManager.isWifiEnabled()) {
						wifiManager.setWifiEnabled(true);
					}
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();
					int ipAddress = wifiInfo.getIpAddress();
					String ip = intToIp(ipAddress);
					obj.put("userip", ip);
					obj.put("userId", loginuserTxt.getText().toString().trim());
					obj.put("password", loginpwdTxt.getText().toString().trim());
					obj.put("service", "default");
					obj.put("queryString", queryString);
					obj.put("userAgent",
							"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
					// The worker reads the EditText text directly; it assumes the view has not
					// been nulled by onDestroy in the meantime.
					String result = urlclient.postCookiesData(url, obj,
							LoginActivity.this);
					if (result.equals("success")) {
						msg.what = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 1;
				}
				// The message is always sent, on success, failure or exception, so the handler is
				// the only place that ends this step.
				ruijieloginHandler.sendMessage(msg);
			}
		}.start();
	}

	private String intToIp(int i) {
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
				+ "." + (i >> 24 & 0xFF);
	}

	/**
	 * Handles the main login reply; a "success" of "1" saves the typed account and moves on to the
	 * profile fetch.
	 */
	@SuppressLint("HandlerLeak")
	Handler loginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 页面已销毁（onDestroy清空了控件）时不再处理应答
			if (loginuserTxt == null) {
				return;
			}
			String httpstr;
			switch (msg.what) {
			case 0:
				httpstr = urlclient.getInput();
				if (httpstr == null || httpstr.equals("")) {
					return;
				}
				// The stored account is the raw text, not trimmed, while the request sent the
				// trimmed text.
				if (jsonGet.getReturnValue(httpstr, "success").equals("1")) {
					UrlVO.saveShareData("account", loginuserTxt.getText().toString(), LoginActivity.this);
					// 密码不存入preference（明文可从备份读出），只有选了记住密码才存remberpwd
					getpersondata(UrlVO.getpersondata_Url);
				} else {
					if (alertpop != null) {
						alertpop.dismiss();
					}
					alertpop = new AlertWindow(LoginActivity.this,
							logintitleTxt, ErrorReport.ErrorReportStr(jsonGet
									.getReturnValue(httpstr, "code")), false);
				}
				break;
			case 1:
				Toast.makeText(LoginActivity.this, urlclient.wrongstr,
						Toast.LENGTH_SHORT).show();
				break;

			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Posts the trimmed account and password to the given URL on a new thread and reports to
	 * loginHandler; it replaces urlclient, so the handler reads this request's body.
	 */
	private void getlogindata(final String url) {
		new Thread() {
			public void run() {
				Message msg = loginHandler.obtainMessage();
				try {
					urlclient = new UrLClient();
					JSONObject obj = new JSONObject();
					obj.put("uname", loginuserTxt.getText().toString().trim());
					obj.put("upassword", loginpwdTxt.getText().toString().trim());
					String result = urlclient.postCookiesData(url, obj,
							LoginActivity.this);
					if (result.equals("success")) {
						msg.what = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 1;
				}
				loginHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Fetches the profile with UrLClient.getSendCookiesData on a new thread and reports to
	 * getpersonHandler.
	 */
	private void getpersondata(final String url) {
		new Thread() {
			public void run() {
				Message msg = getpersonHandler.obtainMessage();
				try {
					urlclient = new UrLClient();
					String result = urlclient.getSendCookiesData(url,
							LoginActivity.this);
					if (result.equals("success")) {
						msg.what = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 1;
				}
				getpersonHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Handles the profile reply: saves the data, sets push and chat identity, and routes to the
	 * next screen.
	 */
	@SuppressLint("HandlerLeak")
	Handler getpersonHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 页面已销毁（onDestroy清空了控件）时不再处理应答
			if (loginuserTxt == null) {
				return;
			}
			String httpstr;
			switch (msg.what) {
			case 0:
				httpstr = urlclient.getInput();
				if (httpstr == null || httpstr.equals("")) {
					return;
				}
				if (jsonGet.getReturnValue(httpstr, "success").equals("1")) {
					// persondata is kept in a field because the chat login callback reads
					// nick_name from it later.
					persondata = jsonGet.getReturnValue(httpstr, "data");
					// An identity of "temp" takes a shorter path: only identity and the remember
					// fields are saved and a WebActivity opens; islogin is not set, so onResume
					// will show this screen again.
					if (jsonGet.getReturnValue(persondata, "identity").equals("temp")) {
						UrlVO.saveShareData("identity", jsonGet.getReturnValue(persondata, "identity"), LoginActivity.this);
						UrlVO.saveShareData("isrember", String.valueOf(isrember), LoginActivity.this);
						UrlVO.saveShareData("remberaccount",loginuserTxt.getText().toString(), LoginActivity.this);
						UrlVO.saveShareData("remberpwd",isrember ? loginpwdTxt.getText().toString() : "", LoginActivity.this);
						Intent i = new Intent(LoginActivity.this,
								WebActivity.class);
						// The page address is built from the profile's short_name.
						i.putExtra("url",
								"http://"
										+ jsonGet.getReturnValue(persondata,"short_name")
										+ ".rghall.com.cn/weblt/login.jsp");
						startActivity(i);
					} else {
						// Each profile field is saved under its own preference key before the chat
						// login, so these values are stored even if that login then fails.
						UrlVO.saveShareData("personid", jsonGet.getReturnValue(
								persondata, "id"), LoginActivity.this);
						UrlVO.saveShareData("phone", jsonGet.getReturnValue(
								persondata, "phone"), LoginActivity.this);
						UrlVO.saveShareData("photo", jsonGet.getReturnValue(
								persondata, "photo_id"), LoginActivity.this);
						UrlVO.saveShareData("nickname", jsonGet.getReturnValue(
								persondata, "nick_name"), LoginActivity.this);
						UrlVO.saveShareData("underwrite",
								jsonGet.getReturnValue(persondata,
										"under_write"), LoginActivity.this);
						UrlVO.saveShareData("sex", jsonGet.getReturnValue(
								persondata, "sex"), LoginActivity.this);
						UrlVO.saveShareData("email", jsonGet.getReturnValue(
								persondata, "e_mail"), LoginActivity.this);
						UrlVO.saveShareData("identity", jsonGet.getReturnValue(
								persondata, "identity"), LoginActivity.this);
						UrlVO.saveShareData("job", jsonGet.getReturnValue(
								persondata, "job"), LoginActivity.this);
						// getJSONnokeytitle fills the list from the profile's tag array.
						ArrayList<String> biaoarr = new ArrayList<String>();
						biaoarr = jsonGet.getJSONnokeytitle(biaoarr, persondata,
								"tag");
						// Joins the tags with commas and no trailing comma, e.g. ["a","b","c"]
						// gives "a,b,c"; an empty list gives "".
						String biaostr = "";
						for (int i = 0; i < biaoarr.size(); i++) {
							if (biaoarr.size() - 1 == i) {
								biaostr += biaoarr.get(i);
							} else {
								biaostr += biaoarr.get(i) + ",";
							}
						}
						UrlVO.saveShareData("tag", biaostr,
								LoginActivity.this);
						UrlVO.saveShareData("friends", jsonGet.getReturnValue(
								persondata, "friends"), LoginActivity.this);
						UrlVO.saveShareData("ispublic", jsonGet.getReturnValue(
								persondata, "is_public"), LoginActivity.this);
						UrlVO.saveShareData("schoolid", jsonGet.getReturnValue(
								persondata, "school_id"), LoginActivity.this);
						UrlVO.saveShareData("schoolname", jsonGet
								.getReturnValue(persondata, "school_name"),
								LoginActivity.this);
						UrlVO.saveShareData("enterschoolyear", jsonGet
								.getReturnValue(persondata, "enter_school_year"),
								LoginActivity.this);
						UrlVO.saveShareData("shortname", jsonGet
								.getReturnValue(persondata, "short_name"),
								LoginActivity.this);
						UrlVO.saveShareData("city", jsonGet.getReturnValue(
								persondata, "city"), LoginActivity.this);
						// The account is always saved, but the password only when remember is on;
						// otherwise an empty string replaces any saved one.
						UrlVO.saveShareData("isrember", String.valueOf(isrember), LoginActivity.this);
						UrlVO.saveShareData("remberaccount",loginuserTxt.getText().toString(), LoginActivity.this);
						UrlVO.saveShareData("remberpwd",isrember ? loginpwdTxt.getText().toString() : "", LoginActivity.this);
						// The JPush alias is the profile id, with no tags.
						JPushInterface.setAliasAndTags(LoginActivity.this, jsonGet
								.getReturnValue(persondata, "id"), null);
						// The chat account is the profile id just saved, and its password is the
						// one typed on this screen.
						EMChatManager.getInstance().login(
								UrlVO.getShareData("personid", LoginActivity.this),
								loginpwdTxt.getText().toString(),
								new EMCallBack() {

									@Override
									public void onSuccess() {
										// Records the chat account in MyApplication before loading
										// local groups and conversations.
										MyApplication.getInstance().setUserName(UrlVO.getShareData("personid", LoginActivity.this));
										MyApplication.getInstance().setPassword(loginpwdTxt.getText().toString());
										try {
											// 加载所有本地群和会话
											EMGroupManager.getInstance()
													.loadAllGroups();
											EMChatManager.getInstance()
													.loadAllConversations();
											// 处理好友和群组
											initializeContacts();
											// islogin is set only after groups, conversations and
											// contacts load, so a failure there leaves the user
											// logged out.
											UrlVO.saveShareData("islogin", "true",LoginActivity.this);
											if (jsonGet.getReturnValue(persondata,
													"nick_name").equals("")) {
												Intent i = new Intent(
														LoginActivity.this,
														CompleteInfoActivity.class);
												startActivity(i);
											} else {
												Intent i = new Intent(
														LoginActivity.this,
														HomeActivity.class);
												startActivity(i);
											}
										} catch (Exception e) {
											e.printStackTrace();
											// 取好友或者群聊失败，不让进入主页面
											runOnUiThread(new Runnable() {
												public void run() {
													DemoHXSDKHelper.getInstance()
															.logout(true, null);
													Toast.makeText(getApplicationContext(),
																	R.string.login_failure_failed,
																	Toast.LENGTH_LONG).show();
												}
											});
											return;
										}
										// 更新当前用户的nickname
										boolean updatenick = EMChatManager
												.getInstance()
												.updateCurrentUserNick(
														MyApplication.currentUserNick.trim());
										if (!updatenick) {
											Log.e("LoginActivity",
													"update current user nick fail");
										}
									}

									@Override
									public void onProgress(int progress,
											String status) {
									}

									// Chat login errors show the SDK's message appended to the
									// Login_failed string; no preference is rolled back.
									@Override
									public void onError(int code,
											final String message) {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												Toast.makeText(
														getApplicationContext(),
														getString(
																R.string.Login_failed)
																+ message, Toast.LENGTH_SHORT)
														.show();
											}
										});
									}
								});
					}
				} else {
					if (alertpop != null) {
						alertpop.dismiss();
					}
					alertpop = new AlertWindow(LoginActivity.this,
							logintitleTxt, ErrorReport.ErrorReportStr(jsonGet
									.getReturnValue(httpstr, "code")), false);
				}
				break;
			case 1:
				Toast.makeText(LoginActivity.this, urlclient.wrongstr,
						Toast.LENGTH_SHORT).show();
				break;

			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 初始化通讯录中的新朋友、群聊和机器人条目
	 */
	private void initializeContacts() {
		// Builds the three fixed contact entries, keyed by username, that the contact list shows
		// above real contacts.
		Map<String, User> userlist = new HashMap<String, User>();
		User newFriends = new User();
		newFriends.setUsername("item_new_friends");
		String strChat = getResources().getString(
				R.string.Application_and_notify);
		newFriends.setNick(strChat);

		userlist.put("item_new_friends", newFriends);
		// 添加"群聊"
		User groupUser = new User();
		String strGroup = getResources().getString(R.string.group_chat);
		groupUser.setUsername("item_groups");
		groupUser.setNick(strGroup);
		groupUser.setHeader("");
		userlist.put("item_groups", groupUser);

		// 添加"Robot"
		User robotUser = new User();
		String strRobot = getResources().getString(R.string.robot_chat);
		robotUser.setUsername("item_robots");
		robotUser.setNick(strRobot);
		robotUser.setHeader("");
		userlist.put("item_robots", robotUser);

		// 存入内存
		((DemoHXSDKHelper) HXSDKHelper.getInstance()).setContactList(userlist);
		// 存入db
		UserDao dao = new UserDao(LoginActivity.this);
		List<User> users = new ArrayList<User>(userlist.values());
		dao.saveContactList(users);
	}

	@Override
	protected void onPause() {
		// Drops login and profile messages still queued; a reply a worker thread sends after this
		// is still handled. Messages for ruijieloginHandler are not removed here.
		loginHandler.removeCallbacksAndMessages(null);
		getpersonHandler.removeCallbacksAndMessages(null);
		System.gc();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Clears queued messages, then nulls each view field; the handlers' loginuserTxt null
		// check relies on this to ignore late replies.
		loginHandler.removeCallbacksAndMessages(null);
		getpersonHandler.removeCallbacksAndMessages(null);
		logocontent = null;
		logo = null;
		loginuserback = null;
		loginuserwriteback = null;
		loginusericon = null;
		loginuserline = null;
		loginuserTxt = null;
		loginpwdback = null;
		loginpwdwriteback = null;
		loginpwdicon = null;
		loginpwdline = null;
		loginpwdTxt = null;
		loginremberbtn = null;
		loginforgetbtn = null;
		loginbtn = null;
		loginnoticeTxt = null;
		otherloginbtn = null;
		loginbackcontent = null;
		// Swaps in an empty layout so the old view tree and its bitmaps lose their last reference
		// before the gc request.
		setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();
	}
}
