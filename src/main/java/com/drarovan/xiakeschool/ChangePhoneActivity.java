/*
 * Runs the screen for binding a new phone number to the account, in two steps. Tapping the code
 * button checks that a phone number was typed and opens CodePopWindow. That popup downloads an
 * image captcha on a worker thread, and confirming it posts the phone and captcha through
 * gettokendata. The reply goes to gettokenHandler on the main thread, which starts a 60-second
 * resend countdown. Tapping next posts the SMS code through getyanzhengdata, and checktokenHandler
 * stores the new phone on success. Both handlers treat a null changphonetitlebar as the sign that
 * onDestroy has run.
 */
package com.drarovan.xiakeschool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.drarovan.staticPackage.AlertWindow;
import com.drarovan.staticPackage.MyApplication;
import com.drarovan.staticPackage.StaticData;
import com.drarovan.urlget.ErrorReport;
import com.drarovan.urlget.Json;
import com.drarovan.urlget.UrLClient;
import com.drarovan.urlget.UrlVO;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/** 
 * 类说明：修改手机号
 * 
 */
public class ChangePhoneActivity extends BaseActivity{
	private LayoutInflater inflater;
	private RelativeLayout titlebar;
	private TextView bartitleTxt;
	private Button barleftbtn;
	private Button barrightbtn;
	private ImageView wifiimg;
	private LinearLayout changphoneback;
	private LinearLayout changphonewriteback;
	private ImageView changphoneicon;
	private ImageView changphoneline;
	private EditText changphoneTxt;
	private LinearLayout changphonecodeback;
	private LinearLayout changphonecodewriteback;
	private ImageView changphonecodeicon;
	private ImageView changphonecodeline;
	private EditText changphonecodeTxt;
	private Button changphonecodebtn;
	private Button changphonetnextbtn;
	private RelativeLayout changphonetitlebar;
	/**
	 * At most one alert is kept: every path that shows an alert dismisses the previous one before
	 * replacing it.
	 */
	private AlertWindow alertpop;
	// 倒计时
	private MyCount mc;
	// 图片验证码
	private CodePopWindow codepop;
	private Bitmap userIcon;
	// 网络连接
	private UrLClient urlclient;
	/**
	 * Shared by both handlers; only used on the main thread, inside handleMessage.
	 */
	private Json jsonGet = new Json();
	// 保存输入的图片验证码
	private String codestr;

	/**
	 * setTitle must run before the listeners are attached, because it creates barleftbtn; setUI
	 * creates the other two buttons.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_phone);
		MyApplication.getInstance().addActivity(ChangePhoneActivity.this);
		inflater = LayoutInflater.from(this);
		// 设置title和UI控件
		setTitle();
		setUI();
		// 设置监听
		barleftbtn.setOnClickListener(new backclick());
		changphonecodebtn.setOnClickListener(new changphonecodeclick());
		changphonetnextbtn.setOnClickListener(new changphonetnextclick());
	}

	// 设置title
	private void setTitle() {
		// Inflates the shared title bar layout and adds it into this screen's own title container,
		// then looks up the bar's controls inside it.
		titlebar = (RelativeLayout) inflater.inflate(R.layout.sport_title_bar,
				null);
		changphonetitlebar = (RelativeLayout) this
				.findViewById(R.id.changphonetitlebar);
		changphonetitlebar.addView(titlebar);
		bartitleTxt = (TextView) titlebar.findViewById(R.id.bartitleTxt);
		barleftbtn = (Button) titlebar.findViewById(R.id.barleftbtn);
		barrightbtn = (Button) titlebar.findViewById(R.id.barrightbtn);
		wifiimg = (ImageView) titlebar.findViewById(R.id.wifiimg);
		barleftbtn.setBackgroundResource(R.drawable.back_btn);
		barrightbtn.setVisibility(View.INVISIBLE);
		// The wifi icon depends on StaticData.hasxiawifi: wifiimg when it is false, wifion when it
		// is true.
		if (!StaticData.hasxiawifi) {
			wifiimg.setImageBitmap(StaticData.readBitMap(
					ChangePhoneActivity.this, R.drawable.wifiimg));
		} else {
			wifiimg.setImageBitmap(StaticData.readBitMap(
					ChangePhoneActivity.this, R.drawable.wifion));
		}
		// 设置title控件的高宽
		StaticData.buttonnowscale(barleftbtn, 88, 120);
		StaticData.buttonnowscale(barrightbtn, 88, 106);
		StaticData.imageviewnowscale(wifiimg, 88, 45);
		StaticData.relativeLayoutnowscale(changphonetitlebar, 88, 0);
		bartitleTxt.setText("更换绑定手机");
	}

	// 设置UI
	private void setUI() {
		changphoneback = (LinearLayout) findViewById(R.id.changphoneback);
		changphonewriteback = (LinearLayout) findViewById(R.id.changphonewriteback);
		changphoneicon = (ImageView) findViewById(R.id.changphoneicon);
		changphoneline = (ImageView) findViewById(R.id.changphoneline);
		changphoneTxt = (EditText) findViewById(R.id.changphoneTxt);
		changphonecodeback = (LinearLayout) findViewById(R.id.changphonecodeback);
		changphonecodewriteback = (LinearLayout) findViewById(R.id.changphonecodewriteback);
		changphonecodeicon = (ImageView) findViewById(R.id.changphonecodeicon);
		changphonecodeline = (ImageView) findViewById(R.id.changphonecodeline);
		changphonecodeTxt = (EditText) findViewById(R.id.changphonecodeTxt);
		changphonecodebtn = (Button) findViewById(R.id.changphonecodebtn);
		changphonetnextbtn = (Button) findViewById(R.id.changphonetnextbtn);
		// 设置控件
		StaticData.linearlayoutnowscale(changphoneback, 78, 653);
		StaticData.linearlayoutnowscale(changphonecodeback, 78, 653);
		StaticData.linearlayoutnowscale(changphonewriteback, 70, 653);
		StaticData.linearlayoutnowscale(changphonecodewriteback, 70, 653);
		StaticData.imageviewnowscale(changphoneicon, 38, 41);
		StaticData.imageviewnowscale(changphonecodeicon, 38, 41);
		StaticData.imageviewnowscale(changphoneline, 38, 2);
		StaticData.imageviewnowscale(changphonecodeline, 38, 2);
		StaticData.buttonnowscale(changphonecodebtn, 61, 225);
		StaticData.buttonnowscale(changphonetnextbtn, 76, 645);
	}

	private class backclick implements OnClickListener {
		@Override
		public void onClick(View arg0) {
			ChangePhoneActivity.this.finish();
		}
	}

	//倒计时控件
	class MyCount extends CountDownTimer {
		/**
		 * Both values are in milliseconds; gettokenHandler creates it with 60000 total and 1000
		 * between ticks.
		 */
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		/**
		 * Undoes the lock set by gettokenHandler, so the button shows its normal text, background
		 * and click state again.
		 */
		@Override
		public void onFinish() {// 计时完毕
			changphonecodebtn.setText("获取验证码");
			changphonecodebtn.setBackgroundResource(R.drawable.getcode_btn);
			changphonecodebtn.setClickable(true);
		}

		/**
		 * Whole seconds are truncated, so for example 45500 ms left shows "45s后获取".
		 */
		@Override
		public void onTick(long millisUntilFinished) {// 计时过程
			changphonecodebtn.setText((millisUntilFinished / 1000) + "s后获取");
			changphonecodebtn.setBackgroundResource(R.drawable.getcodebtngrey);
		}
	}

	// 返回键
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen and consumes the event only on key-down; every other key goes
		// to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 监听获取验证码
	private class changphonecodeclick implements OnClickListener {
		@Override
		public void onClick(View view) {
			// Hides the keyboard and moves focus to the title bar so the edit fields lose focus
			// before any popup appears.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(getWindow().getDecorView()
						.getWindowToken(), 0);
			}
			changphonetitlebar.requestFocus();
			// An empty or whitespace-only phone shows an alert instead of opening the captcha
			// popup.
			if (changphoneTxt.getText().toString().trim().equals("")) {
				if (alertpop != null) {
					alertpop.dismiss();
				}
				alertpop = new AlertWindow(ChangePhoneActivity.this,changphonetitlebar, "请输入手机号", false);
			} else {
				// Dismisses an earlier captcha popup so only one is on screen.
				if (codepop != null) {
					codepop.dismiss();
				}
				codepop = new CodePopWindow(ChangePhoneActivity.this, changphonetitlebar);
			}
		}
	}

	// 得到图片验证码
	public class CodePopWindow extends PopupWindow {
		private LinearLayout piccodeback;
		private EditText writecodeTxt;
		private SimpleDraweeView codepic;
		private LinearLayout poppaycontent;
		private TextView poppayTxt;
		private Button poppaysurebtn;
		private Button poppaycancelbtn;

		/**
		 * Builds a full-screen popup, shows it at the top of the parent at once, then starts
		 * loading the captcha image.
		 */
		public CodePopWindow(Context mContext, View parent) {
			super(parent);
			View view = View.inflate(mContext, R.layout.getpiccode_pop_window,
					null);
			setWidth(LayoutParams.MATCH_PARENT);
			setHeight(LayoutParams.MATCH_PARENT);
			// Focusable so the captcha field can take typing; touches outside do not close it, so
			// only the two buttons do.
			setFocusable(true);
			setOutsideTouchable(false);
			setContentView(view);
			showAtLocation(parent, Gravity.TOP, 0, 0);
			update();
			// 找控件
			piccodeback = (LinearLayout) view.findViewById(R.id.piccodeback);
			writecodeTxt = (EditText) view.findViewById(R.id.writecodeTxt);
			codepic = (SimpleDraweeView) view.findViewById(R.id.codepic);
			poppaycontent = (LinearLayout) view
					.findViewById(R.id.poppaycontent);
			poppayTxt = (TextView) view.findViewById(R.id.poppayTxt);
			poppaysurebtn = (Button) view.findViewById(R.id.poppaysurebtn);
			poppaycancelbtn = (Button) view.findViewById(R.id.poppaycancelbtn);
			// 设置控件的高宽
			StaticData.linearlayoutnowscale(piccodeback, 80, 433);
			StaticData.imageviewnowscale(codepic, 70, 120);
			StaticData.linearlayoutnowscale(poppaycontent, 264, 584);
			StaticData.buttonnowscale(poppaysurebtn, 66, 197);
			StaticData.buttonnowscale(poppaycancelbtn, 66, 197);
			// 下载图片验证码
			getPicCode(UrlVO.Host_Url + "users/requestAuPic");
			// 监听
			codepic.setOnClickListener(new View.OnClickListener() {
				// Tapping the image downloads a new captcha from the same address.
				@Override
				public void onClick(View view) {
					// 重新下载图片验证码
					getPicCode(UrlVO.Host_Url + "users/requestAuPic");
				}
			});
			// 监听确认提交
			poppaysurebtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The popup closes first in both branches, so an empty captcha only shows a
					// toast, and the user must tap the code button again to reopen it.
					dismiss();
					if (writecodeTxt.getText().toString().trim().equals("")) {
						Toast.makeText(ChangePhoneActivity.this, "请输入图片验证码", Toast.LENGTH_SHORT)
								.show();
					} else {
						// Stored in the activity field that the gettokendata worker thread reads
						// when it builds the request.
						codestr = writecodeTxt.getText().toString().trim();
						gettokendata(UrlVO.gettoken_Url);
					}
				}
			});

			poppaycancelbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dismiss();
				}
			});
		}

		// 下载图片验证码
		private void getPicCode(final String path) {
			// 在子线程下载，图片和提示交回主线程显示
			new Thread() {
				// Runs off the main thread because the network read blocks; the result reaches the
				// view only through posts to gettokenHandler.
				public void run() {
					try {
						URL url = new URL(path);
						HttpURLConnection conn = (HttpURLConnection) url
								.openConnection();
						conn.setRequestMethod("GET");
						conn.setReadTimeout(5 * 1000);
						// Sends the stored JSESSIONID value as the Cookie header; when the stored
						// value is empty, no Cookie header is set.
						if (!UrlVO.getShareData("JSESSIONID", ChangePhoneActivity.this)
								.equals("")) {
							conn.setRequestProperty(
									"Cookie",
									UrlVO.getShareData("JSESSIONID",
											ChangePhoneActivity.this));
						}
						InputStream inStream = conn.getInputStream();
						// 通过输入流获取图片数据
						ByteArrayOutputStream outstream = new ByteArrayOutputStream();
						// 创建一个缓冲区
						byte[] buffer = new byte[1024];
						int len = 0;
						// Copies the stream in 1024-byte chunks until read returns -1, then
						// decodes the whole buffer at once.
						while ((len = inStream.read(buffer)) != -1) {
							outstream.write(buffer, 0, len);
						}
						outstream.close();
						inStream.close();
						byte[] data = outstream.toByteArray();
						// decodeByteArray returns null when the bytes are not a decodable image,
						// and the image view is then set to null.
						final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0,data.length);
						// post queues a Runnable rather than a Message, so this bypasses
						// handleMessage, but removeCallbacksAndMessages in onDestroy still drops
						// it if it is still pending.
						gettokenHandler.post(new Runnable() {
							public void run() {
								codepic.setImageBitmap(bitmap);
							}
						});
					} catch (Exception e) {
						// Any failure, including the 5-second read timeout or a bad address, ends
						// in the same toast.
						gettokenHandler.post(new Runnable() {
							public void run() {
								Toast.makeText(ChangePhoneActivity.this, "图片下载失败", Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			}.start();
		}
	}

	@SuppressLint("HandlerLeak")
	Handler gettokenHandler = new Handler() {
		public void handleMessage(Message msg) {
			// 页面已销毁（onDestroy清空了控件）时不再处理应答
			if (changphonetitlebar == null) {
				return;
			}
			UrLClient urlclient = (UrLClient) msg.obj;
			switch (msg.what) {
			case 0:
				// Reads the response of the request that sent this message (its client is in msg.obj).
				String httpstr = urlclient.getInput();
				if (httpstr == null || httpstr.equals("")) {
					return;
				}
				// The request counts as accepted only when the reply's success field is "1"; any
				// other value is treated as an error and its code field is turned into text by
				// ErrorReport.
				if (jsonGet.getReturnValue(httpstr, "success").equals("1")) {
					// Starts 60000 ms of countdown with a tick every 1000 ms; the button stays
					// unclickable until MyCount.onFinish runs.
					mc = new MyCount(60*1000, 1000);//总时长,计时的时间间隔
					mc.start();//开始计时
					changphonecodebtn.setClickable(false);
				} else {
					if (alertpop != null) {
						alertpop.dismiss();
					}
					alertpop = new AlertWindow(ChangePhoneActivity.this, changphonetitlebar, ErrorReport.ErrorReportStr(jsonGet.getReturnValue(httpstr, "code")), false);
				}
				break;
			case 1:
				// Case 1 is sent only when the worker threw; the text comes from that request's
				// own client.
				Toast.makeText(ChangePhoneActivity.this,urlclient.wrongstr, Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	// 开启线程得到验证码
	private void gettokendata(final String URL) {
		new Thread() {
			public void run() {
				// obtainMessage returns a message whose what is 0, so a result other than
				// "success" without an exception also arrives as case 0, where a null or empty
				// reply returns early.
				Message msg = gettokenHandler.obtainMessage();
				try {
					UrLClient urlclient = new UrLClient();
					// 这次请求的client随消息交给Handler，请求之间互不覆盖
					msg.obj = urlclient;
					JSONObject post = new JSONObject();
					// The phone is read from the EditText on this worker thread at send time, not
					// when the button was tapped.
					post.put("mobile", changphoneTxt.getText().toString().trim());
					post.put("goal", "changePhone2");
					post.put("au_img_code",codestr);
					if (urlclient.postsendCookiesData(URL, post,ChangePhoneActivity.this).equals("success")) {
						msg.what = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 1;
				}
				gettokenHandler.sendMessage(msg);
			}
		}.start();
	}

	@SuppressLint("HandlerLeak")
	Handler checktokenHandler = new Handler() {
		public void handleMessage(Message msg) {
			// 页面已销毁（onDestroy清空了控件）时不再处理应答
			if (changphonetitlebar == null) {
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
					// On success the new phone is written to shared data and isrember is set to
					// "false" before the success alert is shown; this alert passes true to
					// AlertWindow, while every error alert passes false.
					UrlVO.saveShareData("phone", changphoneTxt.getText().toString().trim(), ChangePhoneActivity.this);
					UrlVO.saveShareData("isrember", "false", ChangePhoneActivity.this);
					if (alertpop != null) {
						alertpop.dismiss();
					}
					alertpop = new AlertWindow(ChangePhoneActivity.this,changphonetitlebar, "修改手机号成功", true);
				} else {
					if (alertpop != null) {
						alertpop.dismiss();
					}
					alertpop = new AlertWindow(ChangePhoneActivity.this,changphonetitlebar, ErrorReport.ErrorReportStr(jsonGet.getReturnValue(httpstr, "code")), false);
				}
				break;
			case 1:
				Toast.makeText(ChangePhoneActivity.this,urlclient.wrongstr, Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	// 开启线程校验验证码
	private void getyanzhengdata(final String URL) {
		new Thread() {
			public void run() {
				Message msg = checktokenHandler.obtainMessage();
				try {
					UrLClient urlclient = new UrLClient();
					// 这次请求的client随消息交给Handler，请求之间互不覆盖
					msg.obj = urlclient;
					JSONObject post = new JSONObject();
					post.put("au_code",changphonecodeTxt.getText().toString().trim());
					if (urlclient.postsendCookiesData(URL, post,ChangePhoneActivity.this).equals("success")) {
						msg.what = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 1;
				}
				checktokenHandler.sendMessage(msg);
			}
		}.start();
	}

	// 释放资源
	protected void onDestroy() {
		// The timer is cancelled first because its ticks write to changphonecodebtn, which is
		// nulled below.
		if (mc != null) {
			mc.cancel();
			mc = null;
		}
		if (userIcon != null) {
			userIcon.recycle();
			userIcon = null;
		}
		// Queued replies and image posts are dropped before the views are nulled; a worker that
		// finishes later is stopped by the null check on changphonetitlebar in each handler.
		checktokenHandler.removeCallbacksAndMessages(null);
		gettokenHandler.removeCallbacksAndMessages(null);
		changphonetitlebar.removeAllViews();
		// Must be set to null: both handlers use this field as the marker that the screen is gone.
		changphonetitlebar = null;
		changphoneback = null;
		changphonewriteback = null;
		changphoneicon = null;
		changphoneline = null;
		changphoneTxt = null;
		changphonecodeback = null;
		changphonecodewriteback = null;
		changphonecodeicon = null;
		changphonecodeline = null;
		changphonecodeTxt = null;
		changphonecodebtn = null;
		changphonetnextbtn = null;
		// Swaps in an empty layout so the activity no longer holds the inflated view tree.
		this.setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();
	}

	// 监听下一步
	private class changphonetnextclick implements OnClickListener {
		@Override
		public void onClick(View arg0) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(getWindow().getDecorView()
						.getWindowToken(), 0);
			}
			// Focus moves to the title bar so neither edit field keeps it while the alert or
			// request runs.
			changphonetitlebar.requestFocus();
			if (changphoneTxt.getText().toString().trim().equals("")) {
				if (alertpop != null) {
					alertpop.dismiss();
				}
				alertpop = new AlertWindow(ChangePhoneActivity.this,changphonetitlebar, "请输入手机号", false);
			} else if (changphonecodeTxt.getText().toString().trim().equals("")){
				if (alertpop != null) {
					alertpop.dismiss();
				}
				alertpop = new AlertWindow(ChangePhoneActivity.this,changphonetitlebar, "请输入验证码", false);
			} else {
				getyanzhengdata(UrlVO.checktoken_Url);
			}
		}
	}
}
