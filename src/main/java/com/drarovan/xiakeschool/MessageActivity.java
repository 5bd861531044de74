package com.drarovan.xiakeschool;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarovan.adapterpackage.MessageAdapter;
import com.drarovan.staticPackage.AlertWindow;
import com.drarovan.staticPackage.MyApplication;
import com.drarovan.staticPackage.StaticData;
import com.drarovan.urlget.ErrorReport;
import com.drarovan.urlget.Json;
import com.drarovan.urlget.UrLClient;
import com.drarovan.urlget.UrlVO;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息：好友申请、参加活动的申请（同意、拒绝）和好友分享的活动（打开详情）
 */
public class MessageActivity extends BaseActivity implements MessageAdapter.Callback {
	private LayoutInflater inflater;
	private RelativeLayout titlebar;
	private RelativeLayout messagetitlebar;
	private TextView bartitleTxt;
	private Button barleftbtn;
	private Button barrightbtn;
	private ImageView wifiimg;
	private ListView messagelistview;
	private MessageAdapter adapater;
	private ArrayList<HashMap<String, Object>> messagelist;
	private AlertWindow alertpop;
	private UrLClient urlclient;
	private Json jsonGet = new Json();
	private int tag;// 正在处理的行

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		MyApplication.getInstance().addActivity(this);
		inflater = LayoutInflater.from(this);
		setTitle();
		messagelistview = (ListView) findViewById(R.id.messagelistview);
		barleftbtn.setOnClickListener(new backclick());
		send(UrlVO.getunreadmessage_Url, null, getmessageHandler);
	}

	private void setTitle() {
		titlebar = (RelativeLayout) inflater.inflate(R.layout.sport_title_bar, null);
		messagetitlebar = (RelativeLayout) findViewById(R.id.messagetitlebar);
		messagetitlebar.addView(titlebar);
		bartitleTxt = (TextView) titlebar.findViewById(R.id.bartitleTxt);
		barleftbtn = (Button) titlebar.findViewById(R.id.barleftbtn);
		barrightbtn = (Button) titlebar.findViewById(R.id.barrightbtn);
		wifiimg = (ImageView) titlebar.findViewById(R.id.wifiimg);
		barleftbtn.setBackgroundResource(R.drawable.back_btn);
		barrightbtn.setVisibility(View.INVISIBLE);
		if (!StaticData.hasxiawifi) {
			wifiimg.setImageBitmap(StaticData.readBitMap(this, R.drawable.wifiimg));
		} else {
			wifiimg.setImageBitmap(StaticData.readBitMap(this, R.drawable.wifion));
		}
		StaticData.buttonnowscale(barleftbtn, 88, 120);
		StaticData.buttonnowscale(barrightbtn, 88, 106);
		StaticData.imageviewnowscale(wifiimg, 88, 45);
		StaticData.relativeLayoutnowscale(messagetitlebar, 88, 0);
		bartitleTxt.setText("消息");
	}

	/**
	 * 一个请求：obj为null时GET，否则POST obj；应答交给handler
	 */
	private void send(final String url, final JSONObject obj, final Handler handler) {
		new Thread() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				try {
					urlclient = new UrLClient();
					String backstr = obj == null ? urlclient.getSendCookiesData(url, MessageActivity.this)
							: urlclient.postsendCookiesData(url, obj, MessageActivity.this);
					if (backstr.equals("success")) {
						msg.what = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 1;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	@SuppressLint("HandlerLeak")
	Handler getmessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String httpstr = urlclient.getInput();
				if (httpstr == null || httpstr.equals("")) {
					return;
				}
				if (jsonGet.getReturnValue(httpstr, "success").equals("1")) {
					String[] key = { "_id", "type", "func", "_fk", "_userfk", "au_content" };
					messagelist = jsonGet.getJSONArraytitle(new ArrayList<HashMap<String, Object>>(), httpstr, key, "data");
					adapater = new MessageAdapter(MessageActivity.this, messagelist, MessageActivity.this);
					messagelistview.setAdapter(adapater);
					StaticData.hasunreadmessage = messagelist.size() > 0;
				} else {
					showalert(ErrorReport.ErrorReportStr(jsonGet.getReturnValue(httpstr, "code")));
				}
				break;
			case 1:
				Toast.makeText(MessageActivity.this, urlclient.wrongstr, Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/*
	 * 行的点击：同意、拒绝，点分享的活动打开它
	 */
	@Override
	public void click(View v) {
		tag = Integer.valueOf(v.getTag().toString());
		switch (v.getId()) {
		case R.id.agreebtn:
			shenhe("1");
			break;
		case R.id.refusebtn:
			shenhe("2");
			break;
		case R.id.messagetxtcontent:
			// 分享的活动看过即处理掉，再打开
			if (isshared(tag)) {
				shenhe("1");
			}
			break;
		}
	}

	private boolean isshared(int pos) {
		return messagelist.get(pos).get("type").toString().equals("activity")
				&& !messagelist.get(pos).get("func").toString().equals("join");
	}

	private void opensport(int pos) {
		Intent i = new Intent(MessageActivity.this, SportDetailActivity.class);
		i.putExtra("sportid", messagelist.get(pos).get("_fk").toString());
		startActivity(i);
	}

	/**
	 * 处理第tag条消息：state "1"同意，"2"拒绝
	 */
	private void shenhe(String state) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("id", messagelist.get(tag).get("_id").toString());
			obj.put("state", state);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		send(UrlVO.shenhe_Url, obj, shenheHandler);
	}

	@SuppressLint("HandlerLeak")
	Handler shenheHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String httpstr = urlclient.getInput();
				if (httpstr == null || httpstr.equals("")) {
					return;
				}
				if (jsonGet.getReturnValue(httpstr, "success").equals("1")) {
					if (isshared(tag)) {
						opensport(tag);
					}
					adapater.removeitem(tag);
					StaticData.hasunreadmessage = messagelist.size() > 0;
				} else {
					showalert(ErrorReport.ErrorReportStr(jsonGet.getReturnValue(httpstr, "code")));
				}
				break;
			case 1:
				Toast.makeText(MessageActivity.this, urlclient.wrongstr, Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void showalert(String text) {
		if (alertpop != null) {
			alertpop.dismiss();
		}
		alertpop = new AlertWindow(MessageActivity.this, messagetitlebar, text, false);
	}

	private class backclick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		// 取消未完成的消息
		getmessageHandler.removeCallbacksAndMessages(null);
		shenheHandler.removeCallbacksAndMessages(null);
		super.onPause();
	}
}
