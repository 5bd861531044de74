/*
 * Shows a fixed set of nine tag words as toggle buttons, three per row, and returns the picked
 * tags to the calling activity. onCreate builds the title bar, then setUI fills biaoqianlist from
 * biaoqianarr and initcheckbtn turns it into buttons. Only after that are tags passed in through
 * the "biaoqian" extra preselected by clicking their buttons. Each button's click handler updates
 * the shared selectarr list and rebuilds the comma-joined biaoqianstr. The complete button sends
 * biaoqianstr back as the "biaoqian" result extra, while the back button and back key send an
 * empty string.
 */
package com.drarovan.xiakeschool;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarovan.staticPackage.MyApplication;
import com.drarovan.staticPackage.StaticData;
import com.drarovan.urlget.UrlVO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BiaoSelectActivity extends BaseActivity{
	private LayoutInflater inflater;
	private RelativeLayout titlebar;
	private TextView bartitleTxt;
	private Button barrightbtn,barleftbtn;
	private RelativeLayout biaoqiantitlebar;
	private Button childBtn;
	/**
	 * Source of the buttons, in display order; this order also decides which tags win when more
	 * than four are preselected.
	 */
	private String biaoqianarr[] = { "活泼","可爱", "帅气", "大方", "机智", "开朗", "美丽", "娇小","孩子气" };
	private ArrayList<String> biaoqianlist;
	private String biaoqian;
	/**
	 * childBtns holds only the buttons of the row being built and is emptied after each row, while
	 * childselectBtns keeps every button so that a button's integer tag indexes it.
	 */
	private ArrayList<Button> childBtns = new ArrayList<Button>();
	private ArrayList<Button> childselectBtns = new ArrayList<Button>();
	/**
	 * Count of buttons in the row under construction, reset to 0 whenever a row is flushed.
	 */
	private int totoalBtns = 0;
	private LinearLayout biaoqianbtncontent;
	private Button biaoqiancompletebtn;
	private String biaoqianstr = "";
	/**
	 * Tags currently selected, in click order; biaoqianstr is rebuilt from this list after every
	 * click.
	 */
	private ArrayList<String> selectarr = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_biao_select);
		MyApplication.getInstance().addActivity(this);
		inflater = LayoutInflater.from(this);
		biaoqian = getIntent().getStringExtra("biaoqian");
		setTitle();
		setUI();
		barleftbtn.setOnClickListener(new backclick());
		biaoqiancompletebtn.setOnClickListener(new biaoqiancompleteclick());
		// 传入的已选标签显示为选中
		if (biaoqian != null) {
			// Runs after setUI, so childselectBtns is filled and each button already has its
			// listener. performClick goes through the same toggle logic, so the four-tag cap
			// applies and the selection follows button order. For example, an extra of "帅气,x,活泼"
			// selects 活泼 and then 帅气, gives biaoqianstr "活泼,帅气", and ignores x.
			List<String> selected = Arrays.asList(biaoqian.split(","));
			for (Button btn : childselectBtns) {
				if (selected.contains(btn.getText().toString())) {
					btn.performClick();
				}
			}
		}
	}
	private void setTitle(){
		titlebar = (RelativeLayout)inflater.inflate(R.layout.base_title_bar, null);
		biaoqiantitlebar = (RelativeLayout) findViewById(R.id.biaoqiantitlebar);
		biaoqiantitlebar.addView(titlebar);
		bartitleTxt = (TextView)titlebar.findViewById(R.id.bartitleTxt);
		barleftbtn = (Button)titlebar.findViewById(R.id.barleftbtn);
		barrightbtn = (Button)titlebar.findViewById(R.id.barrightbtn);
		barrightbtn.setVisibility(View.GONE);
		StaticData.relativeLayoutnowscale(biaoqiantitlebar, 88, 0);
		StaticData.buttonnowscale(barleftbtn, 88, 120);
		bartitleTxt.setText("我的标签");
	}
	private void setUI(){
		biaoqianbtncontent = (LinearLayout)findViewById(R.id.biaoqianbtncontent);
		biaoqiancompletebtn = (Button)findViewById(R.id.biaoqiancompletebtn);
		StaticData.buttonnowscale(biaoqiancompletebtn, 83, 584);
		setData();
		initcheckbtn();
	}
	/**
	 * Rebuilds the button grid from biaoqianlist, replacing both button lists and clearing
	 * biaoqianbtncontent first.
	 */
	private void initcheckbtn(){
		if(childselectBtns!=null){
			childselectBtns.clear();
		}
		childselectBtns = new ArrayList<Button>();
		if(childBtns!=null){
			childBtns.clear();
		}
		childBtns = new ArrayList<Button>();
		biaoqianbtncontent.removeAllViews();
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins((int)(56*Float.valueOf(UrlVO.getShareData("nowscarle", BiaoSelectActivity.this))), 0, (int)(56*Float.valueOf(UrlVO.getShareData("nowscarle", BiaoSelectActivity.this))), (int)(56*Float.valueOf(UrlVO.getShareData("nowscarle", BiaoSelectActivity.this))));
		for(int i=0;i<biaoqianlist.size();i++){
			String item = biaoqianlist.get(i).toString();
			LinearLayout.LayoutParams linearparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			StaticData.layoutParamsScale(linearparam, 51, 161);
			totoalBtns++;
			linearparam.setMargins(0, 0, (int)(70*Float.valueOf(UrlVO.getShareData("nowscarle", BiaoSelectActivity.this))), 0);
			childBtn = (Button)inflater.inflate(R.layout.select_btn_style, null);
			childBtn.setText(item);
			childBtn.setTag(i);
			childBtn.setLayoutParams(linearparam);
			childBtns.add(childBtn);
			childselectBtns.add(childBtn);
			// Every third button closes a row: the collected buttons go into a new horizontal
			// LinearLayout, so nine tags give three full rows.
			if(totoalBtns%3==0){
				LinearLayout linearLayout = new LinearLayout(this);
				linearLayout.setOrientation(LinearLayout.HORIZONTAL);
				linearLayout.setLayoutParams(layoutParams);
				for(Button addBtn:childBtns){
					linearLayout.addView(addBtn);
				}
				biaoqianbtncontent.addView(linearLayout);
				childBtns.clear();
				totoalBtns = 0;
			}
			// The tag set above is this button's index in childselectBtns, which is how the
			// handler finds its button.
			childBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int tag = Integer.valueOf(v.getTag().toString());
					boolean isselect = false;
					biaoqianstr = "";
					// A click on an already selected tag removes it from selectarr, and the branch
					// below clears its highlight.
					for(int j=0;j<selectarr.size();j++){
						if(childselectBtns.get(tag).getText().toString().trim().equals(selectarr.get(j).toString())){
							isselect = true;
							selectarr.remove(j);
						}
					}
					if(isselect){
						childselectBtns.get(tag).setSelected(false);
						childselectBtns.get(tag).setBackgroundResource(R.drawable.biaoqianbtn);
					}else{
						// A new tag is added only while fewer than four are selected; a fifth
						// click changes nothing.
						if(selectarr.size()<4){
							childselectBtns.get(tag).setSelected(true);
							childselectBtns.get(tag).setBackgroundResource(R.drawable.biaoqianbtnselect);
							selectarr.add(childselectBtns.get(tag).getText().toString().trim());
						}
					}
					// Joins selectarr with commas and no trailing comma, e.g. [活泼, 可爱] gives
					// "活泼,可爱"; an empty selection gives "".
					for(int i=0;i<selectarr.size();i++){
						if(i==selectarr.size()-1){
							biaoqianstr+=selectarr.get(i).toString();
						}else{
							biaoqianstr+=selectarr.get(i).toString()+",";
						}
					}
				}
			});
		}
		// Flushes a final partial row when the tag count is not a multiple of three.
		if(!childBtns.isEmpty()){
			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			linearLayout.setLayoutParams(layoutParams);
			for(Button addBtn:childBtns){
				linearLayout.addView(addBtn);
			}
			biaoqianbtncontent.addView(linearLayout);
			childBtns.clear();
			totoalBtns = 0;
		}
	}
	private void setData(){
		if(biaoqianlist!=null){
			biaoqianlist.clear();
		}
		biaoqianlist = new ArrayList<String>();
		for(int i=0;i<biaoqianarr.length;i++){
			biaoqianlist.add(biaoqianarr[i]);
		}
		
	}
	/*
	 * 点击返回按钮
	 * */
	private class backclick implements OnClickListener {
		/**
		 * Leaving by this button returns RESULT_OK with an empty "biaoqian" extra, the same as the
		 * back key in onKeyDown.
		 */
		@Override
		public void onClick(View v) {
			Intent i = new Intent();
			i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			i.putExtra("biaoqian", "");
			setResult(RESULT_OK, i);
			finish();
		}
	}
	/*
	 * 完成标签选择
	 * */
	private class biaoqiancompleteclick implements OnClickListener {
		@Override
		public void onClick(View v) {
			Intent i = new Intent();
			i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			// Sends whatever biaoqianstr holds after the last click, which is "" when nothing is
			// selected.
			i.putExtra("biaoqian", biaoqianstr);
			setResult(RESULT_OK, i);
			finish();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		if(keyCode==KeyEvent.KEYCODE_BACK&&event.getAction()== KeyEvent.ACTION_DOWN){
			Intent i = new Intent();
			i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			i.putExtra("biaoqian", "");
			setResult(RESULT_OK, i);
			finish();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	@Override
	protected void onDestroy() {
		biaoqiantitlebar.removeAllViews();
		biaoqiantitlebar = null;
		if(biaoqianlist!=null){
			biaoqianlist.clear();
			biaoqianlist = null;
		}
		if(childselectBtns!=null){
			childselectBtns.clear();
			childselectBtns = null;
		}
		childBtn = null;
		if(childBtns!=null){
			childBtns.clear();
			childBtns = null;
		}
		biaoqianbtncontent = null;
		biaoqiancompletebtn = null;
		setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();
	}
}
