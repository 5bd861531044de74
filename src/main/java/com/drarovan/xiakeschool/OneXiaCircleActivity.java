/*
 * Shows one circle post with its replies, and lets the user like or unlike it, open its images
 * full screen, and post a plain or "@" reply. Each server call runs on its own thread with its own
 * UrLClient, and the result comes back as a Message to one of four main-thread handlers. Those
 * handlers rebuild or patch the shared list, in which index 0 is the post and later rows are
 * replies. A successful send resets nowtype and names and reloads the detail. The handlers treat a
 * null onexiacircletitlebar, which onDestroy sets, as the sign to ignore late replies.
 */
package com.drarovan.xiakeschool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.drarovan.adapterpackage.OneXiaCircleAdapter;
import com.drarovan.staticPackage.AlertWindow;
import com.drarovan.staticPackage.MyApplication;
import com.drarovan.staticPackage.StaticData;
import com.drarovan.urlget.ErrorReport;
import com.drarovan.urlget.Json;
import com.drarovan.urlget.UrLClient;
import com.drarovan.urlget.UrlVO;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class OneXiaCircleActivity extends BaseActivity implements OneXiaCircleAdapter.Callback {

	private Json jsonGet = new Json();

	/**
	 * circleid comes from the "circleid" intent extra and goes into every detail and like URL.
	 * usertag holds the tapped reply's user JSON, remind_user_id holds that user's "_id", and
	 * content is the text the next sendtalk posts.
	 */
	private String circleid, remind_user_id, usertag, content;

	private LayoutInflater inflater;
	private RelativeLayout titlebar;
	private RelativeLayout onexiacircletitlebar;
	private TextView bartitleTxt;
	private Button barleftbtn;
	private Button barrightbtn;
	private ImageView wifiimg;
	private LinearLayout onexiabartalkback;
	private RelativeLayout onexiatalkwriteback;
	private EditText onexiatalkwriteTxt;
	private Button onexiatalksendbtn;
	private ListView onexiacricleviewlist;
	private AlertWindow alertpop;

	@SuppressLint("HandlerLeak")
	Handler getxiadetailandler = new Handler() {
		public void handleMessage(Message msg) {
			// 页面已销毁（onDestroy清空了控件）时不再处理应答
			if (onexiacircletitlebar == null) {
				return;
			}
			UrLClient urlclient = (UrLClient) msg.obj;
			switch (msg.what) {
			case 0:
				String httpstr = urlclient.getInput();
				if (httpstr == null || httpstr.equals("")) {
					return;
				}
				if (jsonGet.getReturnValue(httpstr, "success").equals("1")) {
					// Empties the list the current adapter still holds, then starts a new one that
					// initlist binds to a fresh adapter.
					if (list != null) {
						list.clear();
					}
					list = new ArrayList<HashMap<String, Object>>();
					String detailstr = jsonGet.getReturnValue(httpstr, "detail");
					String userstr = jsonGet.getReturnValue(detailstr, "_userfk");
					// Builds the post row from "detail" and its "_userfk" user object. The like
					// code and the image popup depend on this map staying at index 0.
					HashMap<String, Object> mainmap = new HashMap<String, Object>();
					mainmap.put("id", circleid);
					mainmap.put("userid", jsonGet.getReturnValue(userstr, "_id"));
					mainmap.put("username", jsonGet.getReturnValue(userstr, "nickname"));
					mainmap.put("userimg", jsonGet.getReturnValue(userstr, "_filefk"));
					mainmap.put("type", jsonGet.getReturnValue(detailstr, "type"));
					mainmap.put("content", jsonGet.getReturnValue(detailstr, "content"));
					mainmap.put("date", jsonGet.getReturnValue(detailstr, "date"));
					mainmap.put("thinkgoodnum", jsonGet.getReturnValue(detailstr, "think_good_num"));
					mainmap.put("address", jsonGet.getReturnValue(detailstr, "address"));
					ArrayList<String> imgarr = new ArrayList<String>();
					imgarr = jsonGet.getJSONnonamekeytitle(imgarr, jsonGet.getReturnValue(detailstr, "image"));
					mainmap.put("img", imgarr);
					// HasThinkGood is stored here as the server's string. The like handlers later
					// replace it with a Boolean, so click compares toString() against "false" to
					// cover both forms.
					mainmap.put("HasThinkGood", jsonGet.getReturnValue(httpstr, "HasThinkGood"));
					list.add(mainmap);
					String[] replykey = { "_fk", "_userfk", "content", "date", "_id", "reply", "reply_num", "_at" };
					// Reply rows are read from the response's "word" array using replykey. The
					// returned list replaces list before the adapter is rebuilt.
					list = jsonGet.getJSONArraytitle(list, httpstr, replykey, "word");
					initlist();
				} else {
					if (alertpop != null) {
						alertpop.dismiss();
					}
					// A failure code is turned into text by ErrorReport and shown in an
					// AlertWindow anchored to the title bar. Any earlier alert is dismissed first.
					alertpop = new AlertWindow(OneXiaCircleActivity.this, onexiacircletitlebar, ErrorReport
							.ErrorReportStr(jsonGet.getReturnValue(httpstr, "code")), false);
				}
				break;
			case 1:
				Toast.makeText(OneXiaCircleActivity.this, urlclient.wrongstr, Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	private UrLClient urlclient;
	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private OneXiaCircleAdapter adapater;

	private PhotoPopWindow photopop;
	/**
	 * Row index parsed from the tapped view's tag. PhotoPopWindow reads it to find which row's
	 * images to show, so it must be set before the popup is built.
	 */
	private int tag;
	/**
	 * "reply" sends the typed text as is. "atreply", set by tapping a reply, prefixes it with "@"
	 * and that user's nickname.
	 */
	private String nowtype = "reply";// 评论类型
	/**
	 * Ids sent as remind_user_id. The array is empty for a plain reply and holds one id after a
	 * reply is tapped.
	 */
	JSONArray names = new JSONArray();

	@SuppressLint("HandlerLeak")
	Handler sendtalkHandler = new Handler() {
		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg) {
			// 页面已销毁（onDestroy清空了控件）时不再处理应答
			if (onexiacircletitlebar == null) {
				return;
			}
			UrLClient urlclient = (UrLClient) msg.obj;
			switch (msg.what) {
			case 0:
				String httpstr = urlclient.getInput();
				if (httpstr == null || httpstr.equals("")) {
					return;
				}
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
				}
				onexiacircletitlebar.requestFocus();
				if (jsonGet.getReturnValue(httpstr, "success").equals("1")) {
					onexiatalkwriteTxt.setText("");
					// 发出后，下一条又是对这条虾圈的普通回复
					nowtype = "reply";
					// An empty array, so the next plain reply reminds nobody. The reload then
					// shows the new comment.
					names = new JSONArray();
					getxiacircledata(UrlVO.xiadetail_Url + "?id=" + circleid);
				} else {
					if (alertpop != null) {
						alertpop.dismiss();
					}
					alertpop = new AlertWindow(OneXiaCircleActivity.this, onexiacircletitlebar, ErrorReport
							.ErrorReportStr(jsonGet.getReturnValue(httpstr, "code")), false);
				}
				break;
			case 1:
				imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
				}
				onexiacircletitlebar.requestFocus();
				Toast.makeText(OneXiaCircleActivity.this, urlclient.wrongstr, Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};
	@SuppressLint("HandlerLeak")
	Handler thinkgoodcircleHandler = new Handler() {
		public void handleMessage(Message msg) {
			// 页面已销毁（onDestroy清空了控件）时不再处理应答
			if (onexiacircletitlebar == null) {
				return;
			}
			UrLClient urlclient = (UrLClient) msg.obj;
			switch (msg.what) {
			case 0:
				String httpstr = urlclient.getInput();
				if (httpstr == null || httpstr.equals("")) {
					return;
				}
				if (jsonGet.getReturnValue(httpstr, "success").equals("1")) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map = list.get(0);
					map.put("HasThinkGood", true);
					list.set(0, map);
					adapater.notifyDataSetChanged();
				} else {
					if (alertpop != null) {
						alertpop.dismiss();
					}
					alertpop = new AlertWindow(OneXiaCircleActivity.this, onexiacircletitlebar, ErrorReport
							.ErrorReportStr(jsonGet.getReturnValue(httpstr, "code")), false);
				}
				break;
			case 1:
				Toast.makeText(OneXiaCircleActivity.this, urlclient.wrongstr, Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};
	@SuppressLint("HandlerLeak")
	Handler thinkgoodcirclecancelHandler = new Handler() {
		public void handleMessage(Message msg) {
			// 页面已销毁（onDestroy清空了控件）时不再处理应答
			if (onexiacircletitlebar == null) {
				return;
			}
			UrLClient urlclient = (UrLClient) msg.obj;
			switch (msg.what) {
			case 0:
				String httpstr = urlclient.getInput();
				if (httpstr == null || httpstr.equals("")) {
					return;
				}
				if (jsonGet.getReturnValue(httpstr, "success").equals("1")) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map = list.get(0);
					map.put("HasThinkGood", false);
					list.set(0, map);
					adapater.notifyDataSetChanged();
				} else {
					if (alertpop != null) {
						alertpop.dismiss();
					}
					alertpop = new AlertWindow(OneXiaCircleActivity.this, onexiacircletitlebar, ErrorReport
							.ErrorReportStr(jsonGet.getReturnValue(httpstr, "code")), false);
				}
				break;
			case 1:
				Toast.makeText(OneXiaCircleActivity.this, urlclient.wrongstr, Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_one_xia_circle);
		MyApplication.getInstance().addActivity(this);
		inflater = LayoutInflater.from(this);
		// If the extra is absent, circleid is null and the URLs carry "id=null".
		circleid = this.getIntent().getStringExtra("circleid");
		// setTitle and setUI must run before the listeners below, because they look up the buttons
		// those listeners attach to.
		setTitle();
		setUI();
		onexiatalksendbtn.setOnClickListener(new xiatalksendclick());
		barleftbtn.setOnClickListener(new barleftclick());
		getxiacircledata(UrlVO.xiadetail_Url + "?id=" + circleid);
	}

	/**
	 * Loads the post and its replies from url on a background thread. getxiadetailandler then
	 * rebuilds list and the adapter.
	 */
	private void getxiacircledata(final String url) {
		new Thread() {
			public void run() {
				Message msg = getxiadetailandler.obtainMessage();
				try {
					// Each request has its own client, handed to the handler with the message, so
					// two overlapping requests each read their own response.
					UrLClient urlclient = new UrLClient();
					msg.obj = urlclient;
					String geturl = urlclient.getSendCookiesData(url, OneXiaCircleActivity.this);
					// what starts at 0 from obtainMessage. Only a thrown exception sets it to 1.
					if (geturl.equals("success")) {
						msg.what = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 1;
				}
				getxiadetailandler.sendMessage(msg);
			}
		}.start();
	}

	private void setTitle() {
		titlebar = (RelativeLayout) inflater.inflate(R.layout.sport_title_bar, null);
		onexiacircletitlebar = (RelativeLayout) findViewById(R.id.onexiacircletitlebar);
		onexiacircletitlebar.addView(titlebar);
		bartitleTxt = (TextView) titlebar.findViewById(R.id.bartitleTxt);
		barleftbtn = (Button) titlebar.findViewById(R.id.barleftbtn);
		barrightbtn = (Button) titlebar.findViewById(R.id.barrightbtn);
		wifiimg = (ImageView) titlebar.findViewById(R.id.wifiimg);
		barleftbtn.setBackgroundResource(R.drawable.back_btn);
		barrightbtn.setVisibility(View.INVISIBLE);
		// Picks the wifi icon from the shared StaticData.hasxiawifi flag.
		if (StaticData.hasxiawifi == false) {
			wifiimg.setImageBitmap(StaticData.readBitMap(this, R.drawable.wifiimg));
		} else {
			wifiimg.setImageBitmap(StaticData.readBitMap(this, R.drawable.wifion));
		}
		// 设置图片大小
		StaticData.buttonnowscale(barleftbtn, 88, 120);
		StaticData.buttonnowscale(barrightbtn, 88, 106);
		StaticData.imageviewnowscale(wifiimg, 88, 45);
		StaticData.relativeLayoutnowscale(onexiacircletitlebar, 88, 0);
		bartitleTxt.setText("回复虾圈");
	}

	private void setUI() {
		onexiabartalkback = (LinearLayout) findViewById(R.id.onexiabartalkback);
		onexiatalkwriteback = (RelativeLayout) findViewById(R.id.onexiatalkwriteback);
		onexiatalkwriteTxt = (EditText) findViewById(R.id.onexiatalkwriteTxt);
		onexiatalksendbtn = (Button) findViewById(R.id.onexiatalksendbtn);
		StaticData.linearlayoutnowscale(onexiabartalkback, 100, 0);
		StaticData.relativeLayoutnowscale(onexiatalkwriteback, 65, 548);
		onexiacricleviewlist = (ListView) findViewById(R.id.onexiacricleviewlist);
	}

	private void initlist() {
		adapater = new OneXiaCircleAdapter(this, list, this);
		onexiacricleviewlist.setAdapter(adapater);
	}

	@SuppressLint("InflateParams")
	@SuppressWarnings("deprecation")
	public void click(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		}
		onexiacircletitlebar.requestFocus();
		switch (v.getId()) {
		case R.id.xiacricleimg1:
			// For example, tag "0" on xiacricleimg2 shows the second entry of row 0's "img" list.
			tag = Integer.valueOf(v.getTag().toString());
			if (photopop != null) {
				photopop.dismiss();
			}
			photopop = new PhotoPopWindow(OneXiaCircleActivity.this, onexiacircletitlebar, 0);
			break;
		case R.id.xiacricleimg2:
			tag = Integer.valueOf(v.getTag().toString());
			if (photopop != null) {
				photopop.dismiss();
			}
			photopop = new PhotoPopWindow(OneXiaCircleActivity.this, onexiacircletitlebar, 1);
			break;
		case R.id.xiacricleimg3:
			tag = Integer.valueOf(v.getTag().toString());
			if (photopop != null) {
				photopop.dismiss();
			}
			photopop = new PhotoPopWindow(OneXiaCircleActivity.this, onexiacircletitlebar, 2);
			break;
		case R.id.xiacricleheartbtn:
			tag = Integer.valueOf(v.getTag().toString());
			// If the post is not yet liked, the like URL is called. Otherwise the cancel URL is
			// called. Both use circleid, not tag.
			if (list.get(0).get("HasThinkGood").toString().equals("false")) {
				thinkgoodcircle(UrlVO.xiagood_Url + "?id=" + circleid);
			} else {
				thinkgoodcirclecancel(UrlVO.xiagoodcancel_Url + "?id=" + circleid);
			}
			break;
		case R.id.xiacirclereplycontent:
			usertag = v.getTag().toString();
			// The reply view's tag is its user's JSON string. Its "_id" becomes the reminded user,
			// and its nickname is read again when sending.
			remind_user_id = jsonGet.getReturnValue(usertag, "_id");
			// A tap on a reply reminds that one user: names is rebuilt to hold only its id.
			names = new JSONArray();
			names.put(remind_user_id);
			// "atreply" prefixes the next send with "@" and this nickname; a successful send sets
			// nowtype back to "reply".
			nowtype = "atreply";
			popupInputMethodWindow();
			onexiatalkwriteTxt.requestFocus();
			break;
		}
	}

	/**
	 * 显示软键盘，延迟弹出
	 */
	private void popupInputMethodWindow() {
		// This toggles the keyboard rather than showing it. click hid the keyboard just before, so
		// the toggle opens it. Posting with no delay lets the current click finish first.
		onexiabartalkback.postDelayed(new Runnable() {
			private InputMethodManager imm;

			public void run() {
				imm = (InputMethodManager) onexiatalksendbtn.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 0);
	}

	/**
	 * Posts the comment as JSON with type "tip", the circle id, the names array and content.
	 * xiatalksendclick fills content before calling this.
	 */
	private void sendtalk(final String url) {
		new Thread() {
			public void run() {
				Message msg = sendtalkHandler.obtainMessage();
				try {
					UrLClient urlclient = new UrLClient();
					// 这次请求的client随消息交给Handler，两次请求互不覆盖
					msg.obj = urlclient;
					// 添加参数
					JSONObject obj = new JSONObject();
					obj.put("type", "tip");
					obj.put("id", circleid);
					obj.put("remind_user_id", names);// 提醒用户id
					obj.put("content", content);
					String geturl = urlclient.postsendCookiesData(url, obj, OneXiaCircleActivity.this);
					if (geturl.equals("success")) {
						msg.what = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 1;
				}
				sendtalkHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 虾圈点赞
	 */
	private void thinkgoodcircle(final String url) {
		new Thread() {
			public void run() {
				Message msg = thinkgoodcircleHandler.obtainMessage();
				try {
					UrLClient urlclient = new UrLClient();
					// 这次请求的client随消息交给Handler，两次请求互不覆盖
					msg.obj = urlclient;
					String geturl = urlclient.getSendCookiesData(url, OneXiaCircleActivity.this);
					if (geturl.equals("success")) {
						msg.what = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 1;
				}
				thinkgoodcircleHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 虾圈取消点赞
	 */
	private void thinkgoodcirclecancel(final String url) {
		new Thread() {
			public void run() {
				Message msg = thinkgoodcirclecancelHandler.obtainMessage();
				try {
					UrLClient urlclient = new UrLClient();
					// 这次请求的client随消息交给Handler，两次请求互不覆盖
					msg.obj = urlclient;
					String geturl = urlclient.getSendCookiesData(url, OneXiaCircleActivity.this);
					if (geturl.equals("success")) {
						msg.what = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 1;
				}
				thinkgoodcirclecancelHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Drops only messages already queued. A request still running posts its reply afterwards, and
	 * the handlers process it while onexiacircletitlebar is non-null.
	 */
	public void onPause() {
		// 取消未完成的消息
		getxiadetailandler.removeCallbacksAndMessages(null);
		thinkgoodcircleHandler.removeCallbacksAndMessages(null);
		thinkgoodcirclecancelHandler.removeCallbacksAndMessages(null);
		sendtalkHandler.removeCallbacksAndMessages(null);
		System.gc();
		super.onPause();
	}

	protected void onDestroy() {
		// 取消未完成的消息
		getxiadetailandler.removeCallbacksAndMessages(null);
		thinkgoodcircleHandler.removeCallbacksAndMessages(null);
		thinkgoodcirclecancelHandler.removeCallbacksAndMessages(null);
		sendtalkHandler.removeCallbacksAndMessages(null);
		// 释放内存
		onexiacircletitlebar.removeAllViews();
		onexiacircletitlebar = null;
		onexiabartalkback = null;
		onexiatalkwriteback = null;
		onexiatalkwriteTxt = null;
		onexiatalksendbtn = null;
		if (photopop != null) {
			photopop.dismiss();
			photopop = null;
		}
		setContentView(R.layout.view_null);

		System.gc();
		super.onDestroy();
	}

	// 重写返回按钮
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean interrupt = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			interrupt = true;
		}
		if (!interrupt) {
			interrupt = super.onKeyDown(keyCode, event);
		}
		return interrupt;
	}

	/**
	 * Full-screen popup showing one image of row tag at a large size. Tapping the image or the
	 * dimmed background dismisses it.
	 */
	public class PhotoPopWindow extends PopupWindow {
		private SimpleDraweeView touxiangbig;

		@SuppressWarnings("deprecation")
		public PhotoPopWindow(Context mContext, View parent, int num) {
			super(parent);
			View view = View.inflate(mContext, R.layout.touxiang_pop_window, null);
			this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			this.setFocusable(true);
			this.setOutsideTouchable(false);// 设置非PopupWindow区域不可触摸
			this.setContentView(view);
			this.setBackgroundDrawable(getResources().getDrawable(R.drawable.popback));
			showAtLocation(parent, Gravity.TOP, 0, 0);
			update();
			touxiangbig = (SimpleDraweeView) view.findViewById(R.id.touxiangbig);
			StaticData.imageviewnowscale(touxiangbig, 750, 1334);
			// The image URL is Host_Url plus getimg_Url with the file id taken from entry num of
			// the row's "img" list.
			Uri uri = Uri.parse(UrlVO.Host_Url + UrlVO.getimg_Url + "?id="
					+ ((ArrayList<String>) list.get(tag).get("img")).get(num).toString());
			touxiangbig.setImageURI(uri);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			touxiangbig.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}

	private class barleftclick implements OnClickListener {

		@Override
		public void onClick(View arg0) {
			finish();
		}

	}

	/**
	 * Sends the typed comment. Blank or whitespace-only text only hides the keyboard and shows a
	 * toast.
	 */
	private class xiatalksendclick implements OnClickListener {

		@SuppressWarnings("deprecation")
		@Override
		public void onClick(View arg0) {
			if (onexiatalkwriteTxt.getText().toString().trim().equals("")) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
				}
				onexiacircletitlebar.requestFocus();
				Toast.makeText(OneXiaCircleActivity.this, "请输入评论内容", Toast.LENGTH_SHORT).show();
			} else {
				if (nowtype.equals("reply")) {
					content = onexiatalkwriteTxt.getText().toString().trim();
				} else {
					// For example, nickname N and text "hi" give "@N：hi" with a full-width colon.
					// nowtype goes back to "reply" only after a successful send.
					content = "@" + jsonGet.getReturnValue(usertag, "nickname") + "："
							+ onexiatalkwriteTxt.getText().toString().trim();
				}
				sendtalk(UrlVO.createtalk_Url);
			}
		}

	}

}
