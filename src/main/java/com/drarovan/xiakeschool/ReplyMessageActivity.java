package com.drarovan.xiakeschool;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarovan.adapterpackage.ReplyAdapter;
import com.drarovan.staticPackage.AlertWindow;
import com.drarovan.staticPackage.MyApplication;
import com.drarovan.staticPackage.StaticData;
import com.drarovan.urlget.ErrorReport;
import com.drarovan.urlget.Json;
import com.drarovan.urlget.UrLClient;
import com.drarovan.urlget.UrlVO;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 回复我的消息：未读的回复和提醒，点开标为已读并打开所在的虾圈、活动或公告
 */
public class ReplyMessageActivity extends BaseActivity {
	private LayoutInflater inflater;
	private RelativeLayout titlebar;
	private RelativeLayout replymessagetitlebar;
	private TextView bartitleTxt;
	private Button barleftbtn;
	private Button barrightbtn;
	private ImageView wifiimg;
	private ListView replymessagelistview;
	private ReplyAdapter adapater;
	private ArrayList<HashMap<String, Object>> replylist;
	private AlertWindow alertpop;
	private UrLClient urlclient;
	private Json jsonGet = new Json();
	private int tag;// 点开的行

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reply_message);
		MyApplication.getInstance().addActivity(this);
		inflater = LayoutInflater.from(this);
		setTitle();
		replymessagelistview = (ListView) findViewById(R.id.replymessagelistview);
		replymessagelistview.setOnItemClickListener(new replyclick());
		barleftbtn.setOnClickListener(new backclick());
		send(UrlVO.getunreadreply_Url, getreplyHandler);
	}

	private void setTitle() {
		titlebar = (RelativeLayout) inflater.inflate(R.layout.sport_title_bar, null);
		replymessagetitlebar = (RelativeLayout) findViewById(R.id.replymessagetitlebar);
		replymessagetitlebar.addView(titlebar);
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
		StaticData.relativeLayoutnowscale(replymessagetitlebar, 88, 0);
		bartitleTxt.setText("回复我的消息");
	}

	/**
	 * 一个GET请求，应答交给handler
	 */
	private void send(final String url, final Handler handler) {
		new Thread() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				try {
					urlclient = new UrLClient();
					if (urlclient.getSendCookiesData(url, ReplyMessageActivity.this).equals("success")) {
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
	Handler getreplyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String httpstr = urlclient.getInput();
				if (httpstr == null || httpstr.equals("")) {
					return;
				}
				if (jsonGet.getReturnValue(httpstr, "success").equals("1")) {
					String[] key = { "_id", "_userfk", "content", "type", "_fk" };
					replylist = jsonGet.getJSONArraytitle(new ArrayList<HashMap<String, Object>>(), httpstr, key, "data");
					adapater = new ReplyAdapter(ReplyMessageActivity.this, replylist);
					replymessagelistview.setAdapter(adapater);
					StaticData.hasunreadreply = replylist.size() > 0;
				} else {
					showalert(ErrorReport.ErrorReportStr(jsonGet.getReturnValue(httpstr, "code")));
				}
				break;
			case 1:
				Toast.makeText(ReplyMessageActivity.this, urlclient.wrongstr, Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@SuppressLint("HandlerLeak")
	Handler isreadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String httpstr = urlclient.getInput();
				if (httpstr == null || httpstr.equals("")) {
					return;
				}
				if (jsonGet.getReturnValue(httpstr, "success").equals("1")) {
					// 打开回复所在的虾圈、活动或公告
					String type = replylist.get(tag).get("type").toString();
					Intent i;
					if (type.equals("tip")) {
						i = new Intent(ReplyMessageActivity.this, OneXiaCircleActivity.class);
						i.putExtra("circleid", replylist.get(tag).get("_fk").toString());
					} else if (type.equals("notice")) {
						i = new Intent(ReplyMessageActivity.this, NoticeDetailActivity.class);
						i.putExtra("noticeid", replylist.get(tag).get("_fk").toString());
					} else {
						i = new Intent(ReplyMessageActivity.this, SportDetailActivity.class);
						i.putExtra("sportid", replylist.get(tag).get("_fk").toString());
					}
					adapater.removeitem(tag);
					StaticData.hasunreadreply = replylist.size() > 0;
					startActivity(i);
				} else {
					showalert(ErrorReport.ErrorReportStr(jsonGet.getReturnValue(httpstr, "code")));
				}
				break;
			case 1:
				Toast.makeText(ReplyMessageActivity.this, urlclient.wrongstr, Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void showalert(String text) {
		if (alertpop != null) {
			alertpop.dismiss();
		}
		alertpop = new AlertWindow(ReplyMessageActivity.this, replymessagetitlebar, text, false);
	}

	private class replyclick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			tag = position;
			// 标为已读
			send(UrlVO.isread_Url + "?id=" + replylist.get(position).get("_id").toString(), isreadHandler);
		}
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
		getreplyHandler.removeCallbacksAndMessages(null);
		isreadHandler.removeCallbacksAndMessages(null);
		super.onPause();
	}
}
