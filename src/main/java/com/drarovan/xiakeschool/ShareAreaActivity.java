/*
 * Shows three tappable rows, marks one as chosen and hands that choice back to the calling
 * activity as a result. onCreate reads the starting choice from the launch intent's "sharetype"
 * int extra, builds the title bar and the rows, then wires the listeners. The row listeners keep
 * exactly one row ticked and update the shared sharetype field. The confirm button returns
 * sharetype as a string ("0", "1" or "2"), while the back button and the hardware back key return
 * an empty string. All of these use RESULT_OK, so callers must tell cancel from confirm by the
 * extra, not by the result code.
 */
package com.drarovan.xiakeschool;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarovan.staticPackage.MyApplication;
import com.drarovan.staticPackage.StaticData;

public class ShareAreaActivity extends BaseActivity{
	
	private RelativeLayout shareareatitlebar;
	private LayoutInflater inflater;
	private RelativeLayout titlebar;
	private TextView  bartitleTxt;
	private Button  barleftbtn;
	private TextView  shareallTxt;
	private ImageView  shareallimg;
	private LinearLayout  shareallbtn;
	private Button  barrightbtn;
	private TextView  sharecityTxt;
	private ImageView  sharecityimg;
	private LinearLayout  sharecitybtn;
	private TextView  shareschoolTxt;
	private ImageView  shareschoolimg;
	private LinearLayout  shareschoolbtn;
	private ImageView wifiimg;
	
	/**
	 * Tick flags, one per row. They all start false even though setUI ticks one row's image from
	 * sharetype, so the first tap on the preselected row still runs its branch and re-marks it.
	 */
	private boolean isshareall;
	private boolean issharecity;
	private boolean isshareschool;
	
	/**
	 * Chosen scope: 0 for the all row, 1 for the city row, 2 for the school row. Any other value
	 * falls into setUI's else branch and ticks the school row.
	 */
	private int sharetype;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_share_area);
		MyApplication.getInstance().addActivity(this);
		inflater =LayoutInflater.from(this);
		// getIntExtra yields 2 when the extra is absent, so a launch without it starts on the
		// school row.
		sharetype=getIntent().getIntExtra("sharetype", 2);
		// setTitle and setUI must run before the listener lines below, because they assign the
		// buttons; reversing the order would call setOnClickListener on null fields.
		setTitle();
		setUI();
		barleftbtn.setOnClickListener(new backclick());
		barrightbtn.setOnClickListener(new sureclick());
		shareallbtn.setOnClickListener(new shareallclick());
		sharecitybtn.setOnClickListener(new sharecityclick());
		shareschoolbtn.setOnClickListener(new shareschoolclick());
	}

	//设置标题栏
	private void setTitle() {
		// Inflated with no parent so it can be attached by hand to the placeholder layout on the
		// next lines.
		titlebar=(RelativeLayout)inflater.inflate(R.layout.sport_title_bar, null);
		shareareatitlebar=(RelativeLayout)this.findViewById(R.id.shareareatitlebar);
		shareareatitlebar.addView(titlebar);
		bartitleTxt=(TextView)titlebar.findViewById(R.id.bartitleTxt);
		barleftbtn =(Button)titlebar.findViewById(R.id.barleftbtn);
		barrightbtn=(Button)titlebar.findViewById(R.id.barrightbtn);
		wifiimg=(ImageView)titlebar.findViewById(R.id.wifiimg);
		barrightbtn.setBackgroundResource(R.drawable.areasure_btn);
		barleftbtn.setBackgroundResource(R.drawable.back_btn);
		// The title-bar icon reflects the StaticData.hasxiawifi flag only when the screen is
		// created, because setTitle runs only from onCreate.
		if(StaticData.hasxiawifi!=true){
			wifiimg.setImageBitmap(StaticData.readBitMap(this, R.drawable.wifiimg));
		}
		else {
			wifiimg.setImageBitmap(StaticData.readBitMap(this, R.drawable.wifion));
		}
		
		StaticData.buttonnowscale(barleftbtn, 88, 120);
		StaticData.buttonnowscale(barrightbtn, 88, 106);
		
		StaticData.imageviewnowscale(wifiimg, 88, 45);
		
	    StaticData.relativeLayoutnowscale(shareareatitlebar, 88, 0);
		bartitleTxt.setText("选择分享范围");
	}
	
	//设置各元素属性
	private void setUI() {
		// Row views are looked up in the activity's own layout, unlike the title bar views, which
		// are looked up inside the inflated titlebar.
		shareallbtn=(LinearLayout)this.findViewById(R.id.shareallbtn);
		shareallimg=(ImageView)this.findViewById(R.id.shareallimg);
		shareallTxt=(TextView)this.findViewById(R.id.shareallTxt);
		sharecitybtn=(LinearLayout)this.findViewById(R.id.sharecitybtn);
		sharecityimg=(ImageView)this.findViewById(R.id.sharecityimg);
		sharecityTxt=(TextView)this.findViewById(R.id.sharecityTxt);
		shareschoolbtn=(LinearLayout)this.findViewById(R.id.shareschoolbtn);
		shareschoolimg=(ImageView)this.findViewById(R.id.shareschoolimg);
		shareschoolTxt=(TextView)this.findViewById(R.id.shareschoolTxt);
		
		StaticData.linearlayoutnowscale(shareallbtn,52*2, 712);
		StaticData.linearlayoutnowscale(sharecitybtn,52*2, 712);
		StaticData.linearlayoutnowscale(shareschoolbtn,52*2, 712);
		StaticData.imageviewnowscale(shareallimg,20*2, 20*2);
		StaticData.imageviewnowscale(sharecityimg,20*2, 20*2);
		StaticData.imageviewnowscale(shareschoolimg,20*2, 20*2);
		// Only the preselected row's image is set here. For example, sharetype 1 ticks the city
		// row and leaves the other two with whatever image the layout gives them.
		if(sharetype==0){
			shareallimg.setBackgroundResource(R.drawable.cricleispublicok);
		} else 	if(sharetype==1){
			sharecityimg.setBackgroundResource(R.drawable.cricleispublicok);
		} else {
			shareschoolimg.setBackgroundResource(R.drawable.cricleispublicok);
		}
		
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Checking ACTION_DOWN and returning true consumes the key, so the default back handling
		// in super is skipped and the caller gets the empty-string result below.
		if ((keyCode == KeyEvent.KEYCODE_BACK)&&event.getAction() == KeyEvent.ACTION_DOWN){
			Intent intent=new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			// Same reply as backclick: an empty "sharetype" means the user left without
			// confirming.
			intent.putExtra("sharetype", "");
			this.setResult(RESULT_OK, intent);
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	//响应点击去掉分享功能
	private class backclick implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			Intent intent=new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.putExtra("sharetype", "");
			ShareAreaActivity.this.setResult(RESULT_OK, intent);
			ShareAreaActivity.this.finish();
		}
	}

	//响应确定按钮
	private class sureclick implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
             Intent intent=new Intent();
             intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            // Converts the int to a string, e.g. 1 becomes "1", matching the string type of the
            // empty cancel value.
            intent.putExtra("sharetype",sharetype+"");
 			ShareAreaActivity.this.setResult(RESULT_OK, intent);
             ShareAreaActivity.this.finish();
		}
	}
	
	//响应全部分享
	private class shareallclick implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
		   // The rows act as one choice: a tap ticks its row, clears the other two and sets
		   // sharetype; a tap on the row already ticked leaves it ticked, so the ticked row is
		   // always the one returned.
		   if (isshareall==false) {
			shareallimg.setBackgroundResource(R.drawable.cricleispublicok);
			isshareall=true;
			sharetype=0;
			// 范围只有一个：另外两行取消
			sharecityimg.setBackgroundResource(R.drawable.cricleispublicno);
			shareschoolimg.setBackgroundResource(R.drawable.cricleispublicno);
			issharecity=false;
			isshareschool=false;
		}
		}
	}

	//响应分享本市
	private class sharecityclick implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
		   if (issharecity==false) {
			sharecityimg.setBackgroundResource(R.drawable.cricleispublicok);
			issharecity=true;
			sharetype=1;
			// 范围只有一个：另外两行取消
			shareallimg.setBackgroundResource(R.drawable.cricleispublicno);
			shareschoolimg.setBackgroundResource(R.drawable.cricleispublicno);
			isshareall=false;
			isshareschool=false;
		}
		}
	}

	//响应分享本校
	private class shareschoolclick implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
		   if (isshareschool==false) {
			shareschoolimg.setBackgroundResource(R.drawable.cricleispublicok);
			isshareschool=true;
			sharetype=2;
			// 范围只有一个：另外两行取消
			shareallimg.setBackgroundResource(R.drawable.cricleispublicno);
			sharecityimg.setBackgroundResource(R.drawable.cricleispublicno);
			isshareall=false;
			issharecity=false;
		}
		}
	}

	
	@Override
	protected void onDestroy() {
		// Detaches the inflated title bar and drops the view references, then swaps in an empty
		// layout and requests a collection; super.onDestroy runs last.
		shareareatitlebar.removeAllViews();
		shareareatitlebar=null;
		shareallbtn=null;
		shareallimg=null;
		shareallTxt=null;
		sharecitybtn=null;
		sharecityimg=null;
		sharecityTxt=null;
		shareschoolbtn=null;
		shareschoolimg=null;
		shareschoolTxt=null;
		this.setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();
	}
	
	
}
