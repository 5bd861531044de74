package com.drarovan.xiakeschool;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.drarovan.staticPackage.MyApplication;
import com.drarovan.staticPackage.StaticData;

/**
 * 主界面：活动、公告、虾圈、虾聊、我的五个标签
 * 切换标签时卸下当前页的视图（detach），再装上要显示的页
 */
public class HomeActivity extends FragmentActivity {
	private Button[] hometabbtns;
	private Fragment[] fragments = new Fragment[5];
	private int nowtab = -1;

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
