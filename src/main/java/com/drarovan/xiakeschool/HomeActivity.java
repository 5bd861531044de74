package com.drarovan.xiakeschool;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.drarovan.staticPackage.MyApplication;
import com.drarovan.staticPackage.StaticData;
import com.drarovan.urlget.Json;
import com.drarovan.urlget.UrLClient;
import com.drarovan.urlget.UrlVO;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 主界面：活动、公告、虾圈、虾聊、我的五个标签
 * 切换标签时卸下当前页的视图（detach），再装上要显示的页；
 * 每次回到这里查一次有没有未读的消息和回复（“我的”页的红点）
 */
public class HomeActivity extends FragmentActivity {
	private Button[] hometabbtns;
	private Fragment[] fragments = new Fragment[5];
	private int nowtab = -1;
	private Json jsonGet = new Json();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		MyApplication.getInstance().addActivity(this);
		hometabbtns = new Button[] { (Button) findViewById(R.id.hometabsportbtn),
				(Button) findViewById(R.id.hometabnoticebtn), (Button) findViewById(R.id.hometabcirclebtn),
				(Button) findViewById(R.id.hometabtalkbtn), (Button) findViewById(R.id.hometabpersonbtn) };
		for (int i = 0; i < hometabbtns.length; i++) {
			StaticData.buttonnowscale(hometabbtns[i], 98, 0);
			hometabbtns[i].setTag(i);
			hometabbtns[i].setOnClickListener(new tabclick());
		}
		showtab(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		getunread(UrlVO.getunreadmessage_Url, unreadmessageHandler);
		getunread(UrlVO.getunreadreply_Url, unreadreplyHandler);
	}

	/*
	 * 查未读，应答交给handler
	 */
	private void getunread(final String url, final Handler handler) {
		new Thread() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				UrLClient urlclient = new UrLClient();
				msg.obj = urlclient;
				try {
					if (urlclient.getSendCookiesData(url, HomeActivity.this).equals("success")) {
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

	/*
	 * 应答里有没有未读（data不空），出错返回null
	 */
	private Boolean hasunread(Message msg) {
		UrLClient urlclient = (UrLClient) msg.obj;
		if (msg.what == 1) {
			Toast.makeText(HomeActivity.this, urlclient.wrongstr, Toast.LENGTH_SHORT).show();
			return null;
		}
		String httpstr = urlclient.getInput();
		if (httpstr == null || !jsonGet.getReturnValue(httpstr, "success").equals("1")) {
			return null;
		}
		String[] key = { "_id" };
		return jsonGet.getJSONArraytitle(new ArrayList<HashMap<String, Object>>(), httpstr, key, "data").size() > 0;
	}

	@SuppressLint("HandlerLeak")
	Handler unreadmessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Boolean unread = hasunread(msg);
			if (unread != null) {
				StaticData.hasunreadmessage = unread;
				showunread();
			}
		}
	};

	@SuppressLint("HandlerLeak")
	Handler unreadreplyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Boolean unread = hasunread(msg);
			if (unread != null) {
				StaticData.hasunreadreply = unread;
				showunread();
			}
		}
	};

	/*
	 * “我的”页正显示时，红点跟着应答走
	 */
	private void showunread() {
		if (nowtab == 4 && fragments[4].isResumed()) {
			((PersonFragment) fragments[4]).showunread();
		}
	}

	@Override
	protected void onPause() {
		// 取消未完成的消息
		unreadmessageHandler.removeCallbacksAndMessages(null);
		unreadreplyHandler.removeCallbacksAndMessages(null);
		super.onPause();
	}

	/*
	 * 各标签页
	 */
	private Fragment newFragment(int index) {
		switch (index) {
		case 0:
			return new SportFragment();
		case 1:
			return new NoticeFragment();
		case 2:
			return new XiaCricleFragment();
		case 3:
			return new XiaTalkFragment();
		case 4:
			return new PersonFragment();
		default:
			return null;
		}
	}

	/*
	 * 显示第index个标签页
	 */
	private void showtab(int index) {
		if (index == nowtab) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (nowtab != -1 && fragments[nowtab] != null) {
			ft.detach(fragments[nowtab]);
		}
		if (fragments[index] == null) {
			fragments[index] = newFragment(index);
			if (fragments[index] != null) {
				ft.add(R.id.homecontent, fragments[index]);
			}
		} else {
			ft.attach(fragments[index]);
		}
		ft.commit();
		for (int i = 0; i < hometabbtns.length; i++) {
			hometabbtns[i].setBackgroundResource(i == index ? R.drawable.hometabon : R.drawable.hometaboff);
		}
		nowtab = index;
	}

	private class tabclick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			showtab((Integer) v.getTag());
		}
	}

	/*
	 * 返回键退出App
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			MyApplication.getInstance().exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
