/*
 * Runs a password-change screen. onCreate builds a title bar and scales the form, and the finish
 * button checks the three password fields before changepwdData posts the old and new password from
 * a worker thread. The worker reports through changepwdHandler, which on the main thread shows a
 * success or error popup, or a toast when the request threw. On success the shared value
 * "isrember" is set to "false". onDestroy clears pending messages and nulls the views, and the
 * handler reads a null changepwdtitlebar as a sign that the screen is gone and drops late replies.
 */
package com.drarovan.xiakeschool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarovan.staticPackage.AlertWindow;
import com.drarovan.staticPackage.MyApplication;
import com.drarovan.staticPackage.StaticData;
import com.drarovan.urlget.ErrorReport;
import com.drarovan.urlget.Json;
import com.drarovan.urlget.UrLClient;
import com.drarovan.urlget.UrlVO;

import org.json.JSONObject;

public class ChangPwdActivity extends BaseActivity {

	private Json jsonGet = new Json();
	/**
	 * Holds the popup now on screen. Every place that shows a new AlertWindow dismisses this one
	 * first, so at most one stays visible, and each one is anchored to changepwdtitlebar.
	 */
	private AlertWindow alertpop;
	private LayoutInflater inflater;
	private RelativeLayout titlebar, changepwdtitlebar;
	private TextView bartitleTxt;
	private Button barleftbtn, barrightbtn;
	private ImageView wifiimg;

	private LinearLayout changeoldpwdback, changeoldpwdwriteback,
			changenewpwdback, changenewpwdwriteback, changeagainpwdback,
			changeagainpwdwriteback;
	private ImageView changeoldpwdicon, changeoldpwdline;
	private EditText changeoldpwdTxt;
	private ImageView changenewpwdicon, changenewpwdline;
	private EditText changenewpwdTxt;
	private ImageView changeagainpwdicon, changeagainpwdline;
	private EditText changeagainpwdTxt;
	private Button changefinishbtn;

	// 网络请求
	private UrLClient urlclient;

	/**
	 * Takes the worker's result on the main thread. A what of 0 means the post returned and the
	 * body is read from urlclient; a what of 1 means the request threw, and urlclient.wrongstr is
	 * shown as a toast.
	 */
	@SuppressLint("HandlerLeak")
	Handler changepwdHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 页面已销毁（onDestroy清空了控件）时不再处理应答
			if (changepwdtitlebar == null) {
				return;
			}
			switch (msg.what) {
			case 0:
				String httpstr = urlclient.getInput();
				// A missing or empty reply body ends handling with no popup at all.
				if (httpstr == null || httpstr.equals("")) {
					return;
				}
				// The reply's "success" field must equal the string "1". Any other value counts as
				// failure, and ErrorReport turns the reply's "code" field into the popup text.
				if (jsonGet.getReturnValue(httpstr, "success").equals("1")) {
					// Saved through UrlVO's shared data under "isrember", so after a successful
					// change that flag reads "false".
					UrlVO.saveShareData("isrember", "false",
							ChangPwdActivity.this);
					if (alertpop != null) {
						alertpop.dismiss();
					}
					alertpop = new AlertWindow(ChangPwdActivity.this,
							changepwdtitlebar, "修改密码成功", true);
				} else {
					if (alertpop != null) {
						alertpop.dismiss();
					}
					alertpop = new AlertWindow(ChangPwdActivity.this,
							changepwdtitlebar, ErrorReport
									.ErrorReportStr(jsonGet.getReturnValue(
											httpstr, "code")), false);
				}
				break;
			case 1:
				Toast.makeText(ChangPwdActivity.this, urlclient.wrongstr,
						Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chang_pwd);
		MyApplication.getInstance().addActivity(this);
		inflater = LayoutInflater.from(this);
		// Order matters here: setTitle assigns barleftbtn and setUI assigns changefinishbtn, and
		// both must exist before the listeners below are attached.
		setTitle();
		setUI();
		barleftbtn.setOnClickListener(new backclick());
		changefinishbtn.setOnClickListener(new changefinishclick());
	}

	/**
	 * 设置导航栏
	 * */
	private void setTitle() {
		// Inflated with no parent and then added into the layout's changepwdtitlebar container, so
		// its child views are looked up on titlebar and not through the activity's findViewById.
		titlebar = (RelativeLayout) inflater.inflate(R.layout.sport_title_bar,
				null);
		changepwdtitlebar = (RelativeLayout) findViewById(R.id.changepwdtitlebar);
		changepwdtitlebar.addView(titlebar);

		bartitleTxt = (TextView) titlebar.findViewById(R.id.bartitleTxt);
		barleftbtn = (Button) titlebar.findViewById(R.id.barleftbtn);
		barrightbtn = (Button) titlebar.findViewById(R.id.barrightbtn);
		wifiimg = (ImageView) titlebar.findViewById(R.id.wifiimg);

		barleftbtn.setBackgroundResource(R.drawable.back_btn);
		barrightbtn.setVisibility(View.INVISIBLE);
		// 设置wifi信号
		if (!StaticData.hasxiawifi) {
			// The wifi icon is chosen once here from StaticData.hasxiawifi and is not updated
			// while the screen stays open.
			wifiimg.setImageBitmap(StaticData.readBitMap(ChangPwdActivity.this,
					R.drawable.wifiimg));
		} else {
			wifiimg.setImageBitmap(StaticData.readBitMap(ChangPwdActivity.this,
					R.drawable.wifion));
		}

		// 设置大小
		StaticData.buttonnowscale(barleftbtn, 88, 120);
		StaticData.buttonnowscale(barrightbtn, 88, 106);
		StaticData.imageviewnowscale(wifiimg, 88, 45);
		StaticData.relativeLayoutnowscale(changepwdtitlebar, 88, 0);
		// 设置数据
		bartitleTxt.setText("修改密码");
	}

	/**
	 * 设置UI
	 * */
	private void setUI() {
		// 设置UI引用
		changeoldpwdback = (LinearLayout) findViewById(R.id.changeoldpwdback);
		changeoldpwdwriteback = (LinearLayout) findViewById(R.id.changeoldpwdwriteback);
		changeoldpwdicon = (ImageView) findViewById(R.id.changeoldpwdicon);
		changeoldpwdline = (ImageView) findViewById(R.id.changeoldpwdline);
		changeoldpwdTxt = (EditText) findViewById(R.id.changeoldpwdTxt);
		changenewpwdback = (LinearLayout) findViewById(R.id.changenewpwdback);
		changenewpwdwriteback = (LinearLayout) findViewById(R.id.changenewpwdwriteback);
		changenewpwdicon = (ImageView) findViewById(R.id.changenewpwdicon);
		changenewpwdline = (ImageView) findViewById(R.id.changenewpwdline);
		changenewpwdTxt = (EditText) findViewById(R.id.changenewpwdTxt);
		changeagainpwdback = (LinearLayout) findViewById(R.id.changeagainpwdback);
		changeagainpwdwriteback = (LinearLayout) findViewById(R.id.changeagainpwdwriteback);
		changeagainpwdicon = (ImageView) findViewById(R.id.changeagainpwdicon);
		changeagainpwdline = (ImageView) findViewById(R.id.changeagainpwdline);
		changeagainpwdTxt = (EditText) findViewById(R.id.changeagainpwdTxt);
		changefinishbtn = (Button) findViewById(R.id.changefinishbtn);

		// 设置大小
		StaticData.linearlayoutnowscale(changeoldpwdback, 78, 653);
		StaticData.linearlayoutnowscale(changenewpwdback, 78, 653);
		StaticData.linearlayoutnowscale(changeagainpwdback, 78, 653);
		StaticData.linearlayoutnowscale(changeoldpwdwriteback, 70, 653);
		StaticData.linearlayoutnowscale(changenewpwdwriteback, 70, 653);
		StaticData.linearlayoutnowscale(changeagainpwdwriteback, 70, 653);
		StaticData.imageviewnowscale(changeoldpwdicon, 38, 41);
		StaticData.imageviewnowscale(changenewpwdicon, 38, 41);
		StaticData.imageviewnowscale(changeagainpwdicon, 38, 41);
		StaticData.imageviewnowscale(changeoldpwdline, 38, 2);
		StaticData.imageviewnowscale(changenewpwdline, 38, 2);
		StaticData.imageviewnowscale(changeagainpwdline, 38, 2);
		StaticData.buttonnowscale(changefinishbtn, 76, 645);
	}

	// 修改密码
	private void changepwdData(final String url) {
		new Thread() {
			public void run() {
				// Obtained before the request so that a message is sent whether or not the request
				// throws; the catch below sets what to 1.
				Message msg = changepwdHandler.obtainMessage();
				try {
					urlclient = new UrLClient();
					// Only the old and new password are sent, both trimmed. The confirmation field
					// was checked on the main thread and is not part of the body.
					JSONObject obj = new JSONObject();
					obj.put("upassword", changeoldpwdTxt.getText().toString()
							.trim());
					obj.put("new_password", changenewpwdTxt.getText()
							.toString().trim());
					// Posts with the session cookies through UrLClient; the reply body is not read
					// here but later by the handler through urlclient.getInput().
					if (urlclient.postsendCookiesData(url, obj,
							ChangPwdActivity.this).equals("success")) {
						msg.what = 0;
					}
				} catch (Exception e) {
					// 连接出错
					e.printStackTrace();
					msg.what = 1;
				}
				changepwdHandler.sendMessage(msg);
			};
		}.start();
	}

	/**
	 * 回收内存
	 * */
	protected void onDestroy() {
		// Drops messages already queued, but a worker that is still running can send one later;
		// the null check at the top of handleMessage covers that case.
		changepwdHandler.removeCallbacksAndMessages(null);
		changepwdtitlebar.removeAllViews();
		// 防止内存泄露
		changepwdtitlebar = null;
		changeoldpwdback = null;
		changeoldpwdwriteback = null;
		changeoldpwdicon = null;
		changeoldpwdline = null;
		changeoldpwdTxt = null;
		changenewpwdback = null;
		changenewpwdwriteback = null;
		changenewpwdicon = null;
		changenewpwdline = null;
		changenewpwdTxt = null;
		changeagainpwdback = null;
		changeagainpwdwriteback = null;
		changeagainpwdicon = null;
		changeagainpwdline = null;
		changeagainpwdTxt = null;
		changefinishbtn = null;
		// Swaps in an empty layout after the references are cleared, so the old view tree is
		// detached before super.onDestroy runs.
		setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();
	}

	private class backclick implements OnClickListener {
		public void onClick(View v) {
			finish();
		}
	}

	private class changefinishclick implements OnClickListener {
		public void onClick(View v) {
			// Hides the keyboard and moves focus to the title bar so that no password field keeps
			// focus while a popup is shown.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(getWindow().getDecorView()
						.getWindowToken(), 0);
			}
			changepwdtitlebar.requestFocus();

			// Fields are checked in the order old, new, confirm, and only the first empty one is
			// reported; a value of only spaces counts as empty because of trim.
			if (changeoldpwdTxt.getText().toString().trim().equals("")) {
				if (alertpop != null) {
					alertpop.dismiss();
				}
				alertpop = new AlertWindow(ChangPwdActivity.this,
						changepwdtitlebar, "请输入原密码", false);
			} else if (changenewpwdTxt.getText().toString().trim().equals("")) {
				if (alertpop != null) {
					alertpop.dismiss();
				}
				alertpop = new AlertWindow(ChangPwdActivity.this,
						changepwdtitlebar, "请输入新密码", false);
			} else if (changeagainpwdTxt.getText().toString().trim().equals("")) {
				if (alertpop != null) {
					alertpop.dismiss();
				}
				alertpop = new AlertWindow(ChangPwdActivity.this,
						changepwdtitlebar, "请再次输入新密码", false);
			} else {
				// The comparison uses trimmed text, so "abc " and "abc" match, and the trimmed
				// "abc" is what changepwdData sends.
				if (!changeagainpwdTxt.getText().toString().trim()
						.equals(changenewpwdTxt.getText().toString().trim())) {
					if (alertpop != null) {
						alertpop.dismiss();
					}
					alertpop = new AlertWindow(ChangPwdActivity.this,
							changepwdtitlebar, "两次密码输入不一致，请重新输入", false);
				} else {
					// Reached only when all three fields are non-empty and the two new entries
					// agree after trimming; the request then runs off the main thread.
					changepwdData(UrlVO.editpwd_Url);
				}
			}
		}
	}
}
