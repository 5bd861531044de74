/*
 * Lists the chat groups the user belongs to, fetched from the EaseMob server on a background
 * thread and bound to a GroupAdapter on the UI thread. The load starts once from setUI during
 * onCreate and runs again when AddGroupActivity returns with request code 0. The title bar's right
 * button opens group search. onDestroy sets grouptitlebar to null, and the load callback checks
 * that to ignore results that arrive after the page is gone.
 */
package com.drarovan.xiakeschool;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.drarovan.adapterpackage.GroupAdapter;
import com.drarovan.staticPackage.MyApplication;
import com.drarovan.staticPackage.StaticData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 组群列表
 *
 */
public class GroupActivity extends BaseActivity {
	private ListView groupviewlist;
	private Button creategroupbtn;
	private LayoutInflater inflater;
	private RelativeLayout titlebar;
	private TextView bartitleTxt;
	private Button barleftbtn;
	private Button barrightbtn;
	private RelativeLayout grouptitlebar;
	private ImageView wifiimg;
	
	ArrayList<HashMap<String, Object>> grouplist;
	/**
	 * Replaced by a new list on every load; initlist builds its adapter from whichever list is
	 * current.
	 */
	List<EMGroup> list = new ArrayList<EMGroup>();
	private GroupAdapter adapater;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group);
		MyApplication.getInstance().addActivity(this);
		inflater = LayoutInflater.from(this);
		setTitle();
		// setUI starts the first load, so it must run after setTitle has attached the title bar
		// that the callback checks.
		setUI();
		barleftbtn.setOnClickListener(new backclick());
		barrightbtn.setOnClickListener(new searchclick());
		creategroupbtn.setOnClickListener(new creategroupclick());
	}
	
	private void setTitle() {
		titlebar = (RelativeLayout) inflater.inflate(R.layout.sport_title_bar,null);
		grouptitlebar = (RelativeLayout) findViewById(R.id.grouptitlebar);
		grouptitlebar.addView(titlebar);
		bartitleTxt = (TextView)titlebar.findViewById(R.id.bartitleTxt);
		barleftbtn = (Button)titlebar.findViewById(R.id.barleftbtn);
		barrightbtn =(Button) titlebar.findViewById(R.id.barrightbtn);
		wifiimg = (ImageView) titlebar.findViewById(R.id.wifiimg);
		barleftbtn.setBackgroundResource(R.drawable.back_btn);
		barrightbtn.setBackgroundResource(R.drawable.search_btn);
		if (!StaticData.hasxiawifi) {
			wifiimg.setImageBitmap(StaticData.readBitMap(this, R.drawable.wifiimg));
		} else {
			wifiimg.setImageBitmap(StaticData
					.readBitMap(this, R.drawable.wifion));
		}
		StaticData.buttonnowscale(barleftbtn, 88, 120);
		StaticData.buttonnowscale(barrightbtn, 88, 106);
		StaticData.imageviewnowscale(wifiimg, 88, 45);
		StaticData.relativeLayoutnowscale(grouptitlebar, 88, 0);
		bartitleTxt.setText("组群列表");
	}
	
	private void setUI() {
		creategroupbtn = (Button) findViewById(R.id.creategroupbtn);
		StaticData.buttonnowscale(creategroupbtn, 101, 0);
		groupviewlist = (ListView) findViewById(R.id.groupviewlist);
		// groupviewlist is assigned just above, before the load whose callback binds the adapter
		// to it.
		loadAndShowData();
	}
	
	private void loadAndShowData() {
		new Thread(new Runnable() {
			public void run() {
				try {
					// A network call, so it runs off the main thread. A failure only shows a
					// message and leaves the current list as it was.
					final List<EMGroup> result = EMGroupManager.getInstance().getGroupsFromServer();
					runOnUiThread(new Runnable() {
						public void run() {
							// 页面已销毁（onDestroy清空了控件）时不再处理
							if (grouptitlebar == null) {
								return;
							}
							// The old list is cleared and a new one is filled with the server's
							// groups, keeping their order.
							if (list != null) {
								list.clear();
							}
							list = new ArrayList<EMGroup>();
							for (int i =0; i< result.size(); i++) {
								list.add(result.get(i));
							}
							initlist();
						}
					});
				} catch (EaseMobException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(GroupActivity.this, "加载数据失败，请检查网络或稍后重试",Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}
	
	private void initlist(){
		// A new adapter is made on each load instead of refreshing the old one.
		adapater = new GroupAdapter(this,list);
		groupviewlist.setAdapter(adapater);
	}
	
	 @Override
     protected void onActivityResult(int requestCode, int resultCode, Intent data) {
         super.onActivityResult(requestCode, resultCode, data);
         // Request code 0 matches the one used by creategroupclick; the list reloads whatever the
         // result code is.
         switch (requestCode) {
         case 0:
             // 新建群组
        	 loadAndShowData();
             break;
         default:
             break;
         }
     }
	
	@Override
	protected void onDestroy() {
		// The load callback checks whether grouptitlebar is null, so clearing it here stops a late
		// load from touching the views.
		grouptitlebar.removeAllViews();
		grouptitlebar = null;
		adapater = null;
		groupviewlist = null;
		creategroupbtn = null;
		setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();
	}
	
	private class backclick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			finish();
		}
	}
	
	private class searchclick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			Intent i = new Intent(GroupActivity.this, SearchGroupActivity.class);
			startActivity(i);
		}
	}
	
	private class creategroupclick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			Intent i = new Intent(GroupActivity.this, AddGroupActivity.class);
			// Started for a result so that returning from group creation triggers a reload in
			// onActivityResult.
			startActivityForResult(i, 0);
		}
	}

}
