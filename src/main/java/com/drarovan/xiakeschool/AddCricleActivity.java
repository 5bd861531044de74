/*
 * Screen for posting a text-only feed entry with a chosen share range. The send button checks that
 * the content is not empty, then sendcircle posts a JSON body on a worker thread. The worker hands
 * the outcome to sendcircleHandler on the main thread: message 0 means a response arrived and its
 * JSON "success" field decides the alert, and message 1 means the request threw. The range picker
 * runs ShareAreaActivity with request code 1 and stores the chosen index, which is used both in
 * the request and to label the button.
 */
package com.drarovan.xiakeschool;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.drarovan.staticPackage.AlertWindow;
import com.drarovan.staticPackage.MyApplication;
import com.drarovan.staticPackage.StaticData;
import com.drarovan.urlget.ErrorReport;
import com.drarovan.urlget.Json;
import com.drarovan.urlget.UrLClient;
import com.drarovan.urlget.UrlVO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发虾圈：文字内容，分享范围由ShareAreaActivity选择
 */
public class AddCricleActivity extends BaseActivity {

	private RelativeLayout titlebar;
	private RelativeLayout addcricletitlebar;
	private TextView bartitleTxt;
	private Button barleftbtn;
	private Button barrightbtn;
	private ImageView wifiimg;
	private LayoutInflater inflater;
	private EditText addcricleTxt;
	private LinearLayout addcricleareabtn;
	private TextView addcricleareaTxt;
	private AlertWindow alertpop;
	private UrLClient urlclient;
	private Json jsonGet = new Json();
	/**
	 * Also used as an index into areastr, so it must stay between 0 and 2.
	 */
	private int range = 2;// 分享范围：0全部，1本市，2本校
	/**
	 * Labels indexed by range, in the order 0, 1, 2.
	 */
	private String[] areastr = { "全部", "本市", "本校" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_cricle);
		MyApplication.getInstance().addActivity(this);
		inflater = LayoutInflater.from(this);
		setTitle();
		setUI();
		barleftbtn.setOnClickListener(new backclick());
		barrightbtn.setOnClickListener(new sendclick());
		addcricleareabtn.setOnClickListener(new areaclick());
	}

	private void setTitle() {
		// The shared title bar layout is inflated and added into this screen's placeholder, and
		// its buttons are then looked up inside it.
		titlebar = (RelativeLayout) inflater.inflate(R.layout.sport_title_bar, null);
		addcricletitlebar = (RelativeLayout) findViewById(R.id.addcricletitlebar);
		addcricletitlebar.addView(titlebar);
		bartitleTxt = (TextView) titlebar.findViewById(R.id.bartitleTxt);
		barleftbtn = (Button) titlebar.findViewById(R.id.barleftbtn);
		barrightbtn = (Button) titlebar.findViewById(R.id.barrightbtn);
		wifiimg = (ImageView) titlebar.findViewById(R.id.wifiimg);
		barleftbtn.setBackgroundResource(R.drawable.back_btn);
		barrightbtn.setBackgroundResource(R.drawable.send_btn);
		// The title bar icon shows one of two images, depending on the app-wide hasxiawifi flag.
		if (!StaticData.hasxiawifi) {
			wifiimg.setImageBitmap(StaticData.readBitMap(this, R.drawable.wifiimg));
		} else {
			wifiimg.setImageBitmap(StaticData.readBitMap(this, R.drawable.wifion));
		}
		StaticData.buttonnowscale(barleftbtn, 88, 120);
		StaticData.buttonnowscale(barrightbtn, 88, 106);
		StaticData.imageviewnowscale(wifiimg, 88, 45);
		StaticData.relativeLayoutnowscale(addcricletitlebar, 88, 0);
		bartitleTxt.setText("发虾圈");
	}

	private void setUI() {
		addcricleTxt = (EditText) findViewById(R.id.addcricleTxt);
		addcricleareabtn = (LinearLayout) findViewById(R.id.addcricleareabtn);
		addcricleareaTxt = (TextView) findViewById(R.id.addcricleareaTxt);
		StaticData.linearlayoutnowscale(addcricleareabtn, 104, 0);
		// The label shows the default range until ShareAreaActivity returns a choice.
		addcricleareaTxt.setText(areastr[range]);
	}

	/**
	 * 发布
	 */
	private void sendcircle(final String url) {
		new Thread() {
			@Override
			public void run() {
				// obtainMessage starts what at 0, so a call that returns without throwing always
				// gives message 0.
				Message msg = sendcircleHandler.obtainMessage();
				try {
					// A new client per send; the handler reads this field later to get the body or
					// the error text, which works because it is assigned before the message is
					// sent.
					urlclient = new UrLClient();
					JSONObject obj = new JSONObject();
					// The image list and location are always sent empty; only the text and range
					// come from the screen.
					obj.put("image", new JSONArray());
					obj.put("type", "normal");// 普通动态（分享活动的是activity）
					obj.put("content", addcricleTxt.getText().toString().trim());
					obj.put("location", new JSONObject());
					obj.put("range", range);
					String backstr = urlclient.postsendCookiesData(url, obj, AddCricleActivity.this);
					// postsendCookiesData returns "success" or throws, so this test only repeats
					// the default value of 0.
					if (backstr.equals("success")) {
						msg.what = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 1;
				}
				sendcircleHandler.sendMessage(msg);
			}
		}.start();
	}

	@SuppressLint("HandlerLeak")
	Handler sendcircleHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The body is JSON whose "success" field must equal "1" for success; otherwise its
				// "code" field is turned into a message by ErrorReport.
				String httpstr = urlclient.getInput();
				if (httpstr != null && !httpstr.equals("")) {
					// The previous alert is dismissed first, so at most one alert window is shown
					// at a time.
					if (alertpop != null) {
						alertpop.dismiss();
					}
					if (jsonGet.getReturnValue(httpstr, "success").equals("1")) {
						// 确定后关闭，虾圈列表重新加载
						alertpop = new AlertWindow(AddCricleActivity.this, addcricletitlebar, "发布成功", true);
					} else {
						alertpop = new AlertWindow(AddCricleActivity.this, addcricletitlebar,
								ErrorReport.ErrorReportStr(jsonGet.getReturnValue(httpstr, "code")), false);
					}
				}
				break;
			case 1:
				// wrongstr was set by the client when its request threw.
				Toast.makeText(AddCricleActivity.this, urlclient.wrongstr, Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	private class backclick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			AddCricleActivity.this.finish();
		}
	}

	private class sendclick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The soft keyboard is hidden and focus moves to the title bar before validating, so
			// the alert is not covered by the keyboard.
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
			}
			addcricletitlebar.requestFocus();
			// Content that is only whitespace counts as empty, and the trimmed text is what gets
			// posted.
			if (addcricleTxt.getText().toString().trim().equals("")) {
				if (alertpop != null) {
					alertpop.dismiss();
				}
				alertpop = new AlertWindow(AddCricleActivity.this, addcricletitlebar, "请输入虾圈内容", false);
			} else {
				sendcircle(UrlVO.createcircle_Url);
			}
		}
	}

	// 选择分享范围
	private class areaclick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent i = new Intent(AddCricleActivity.this, ShareAreaActivity.class);
			// The current range is passed as an int extra, while the result is read back as a
			// string extra.
			i.putExtra("sharetype", range);
			startActivityForResult(i, 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 取消时sharetype为空，范围不变
		String sharetype = data.getStringExtra("sharetype");
		// Request code 1 belongs to areaclick. The returned string must parse as 0, 1 or 2,
		// because it indexes areastr.
		if (requestCode == 1 && !sharetype.equals("")) {
			range = Integer.valueOf(sharetype);
			addcricleareaTxt.setText(areastr[range]);
		}
	}

	@Override
	protected void onDestroy() {
		// Dropping queued messages keeps a late network result from touching views after the
		// activity is gone.
		sendcircleHandler.removeCallbacksAndMessages(null);
		addcricletitlebar.removeAllViews();
		setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();
	}
}
