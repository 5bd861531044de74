/*
 * Shows a full-screen popup that lists fixed category labels as buttons, three to a horizontal
 * row; tapping a button closes the popup and writes its label into the TextView passed to the
 * constructor. The constructor shows the window first, then setData copies the label array into
 * searchtypelist, and initcheckbtn builds the rows from that list, so setData must run before
 * initcheckbtn. Tapping the content view outside any button also dismisses the popup.
 */
package com.drarovan.staticPackage;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarovan.xiakeschool.R;

import java.util.ArrayList;

public class SelectSportTypePopWindow extends PopupWindow{
	private LinearLayout sporttypeselectcontent;
	private final LayoutInflater inflater;
	private Button childBtn;
	private TextView typetxt;
	private ArrayList<String> searchtypelist;
	/**
	 * Source of every label; setData copies it in order, so label index i here equals the tag of
	 * the i-th button.
	 */
	private String[] biaoqianarr={"电影","轰趴","聚餐","旅游","泡吧","培训","棋牌","生日宴","演出","运动","桌游","K歌","其他"};
	/**
	 * Buttons waiting to fill the current row; it is emptied each time a row is added, so it never
	 * holds more than three.
	 */
	private ArrayList<Button> childBtns = new ArrayList<Button>();
	/**
	 * Every button in creation order, kept after building; click handlers read their own label
	 * from here by tag.
	 */
	private ArrayList<Button> childselectBtns = new ArrayList<Button>();
	/**
	 * Buttons in the row being filled; reset to zero whenever a row is flushed, so totoalBtns%3 ==
	 * 0 marks a full row.
	 */
	private int totoalBtns = 0;
	private String biaoqianstr="";
	private Context nowcontext;
	public  SelectSportTypePopWindow(Context mContext, View parent, TextView txt) {
		super(parent);
		View view = View.inflate(mContext, R.layout.select_sporttype_pop_window, null);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setOutsideTouchable(false);
		this.setContentView(view);
		// Match-parent width and height at the top of parent make the popup cover the whole
		// window.
		this.showAtLocation(parent, Gravity.TOP, 0, 0);
		this.update();
		typetxt=txt;
		nowcontext=mContext;
		sporttypeselectcontent=(LinearLayout) view.findViewById(R.id.sporttypeselectcontent);
		inflater = LayoutInflater.from(mContext);
		// setData fills searchtypelist, which initcheckbtn iterates, so this order is required.
		setData();
		initcheckbtn();
		
		// Clicks on the buttons are handled by their own listeners; only taps on the rest of the
		// content view reach this one.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectSportTypePopWindow.this.dismiss();
			}
		});
	}
	private void initcheckbtn() {
		if(childselectBtns!=null){
			childselectBtns.clear();
		}
		childselectBtns=new ArrayList<Button>();
		if(childBtns!=null){
			childBtns.clear();
		}
		childBtns = new ArrayList<Button>();
		// Clearing the container first means a repeated call rebuilds the rows instead of
		// appending a second set.
		sporttypeselectcontent.removeAllViews();
		LinearLayout.LayoutParams layoutParams_Content = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Each row gets side margins of 50 and a bottom margin of 25, multiplied by
		// StaticData.nowscale; with nowscale 2 that is 100 and 50.
		layoutParams_Content.setMargins((int)(50*StaticData.nowscale), 0, (int)(50*StaticData.nowscale), (int)(25*StaticData.nowscale));
		for(int i=0;i<searchtypelist.size();i++){
			String item = searchtypelist.get(i).toString();
			LinearLayout.LayoutParams lm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			StaticData.layoutParamsScale(lm, 92, 204);
			totoalBtns++;
			lm.setMargins(0, 0, (int)(20*StaticData.nowscale), 0);
			childBtn = (Button) inflater.inflate(R.layout.sporttype_style, null);
			childBtn.setText(item);
			childBtn.setTypeface(StaticData.getTypeface());
			// The tag is the index into childselectBtns, read back in the click handler.
			childBtn.setTag(Integer.valueOf(i));
			childBtn.setLayoutParams(lm);
			childBtns.add(childBtn);
			childselectBtns.add(childBtn);
			
			//每满三个按钮放入一行
			if(totoalBtns%3 == 0){
				LinearLayout horizLL = new LinearLayout(nowcontext);
				horizLL.setOrientation(LinearLayout.HORIZONTAL);
				horizLL.setLayoutParams(layoutParams_Content);
				for (Button addBtn : childBtns) {
					horizLL.addView(addBtn);
				}
				sporttypeselectcontent.addView(horizLL);
				childBtns.clear();
				totoalBtns = 0;
			}
			childBtn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					// The tag is parsed back to the index; the popup closes before the label is
					// copied into typetxt.
					int tag = Integer.valueOf(arg0.getTag().toString());
					SelectSportTypePopWindow.this.dismiss();
					typetxt.setText(childselectBtns.get(tag).getText().toString());
				}
			});
		}
		// Flushes a last partial row: with 13 labels the loop adds four full rows, leaving only
		// the thirteenth button here.
		if(!childBtns.isEmpty()){//判断list是否为空
			LinearLayout horizLL = new LinearLayout(nowcontext);
			horizLL.setOrientation(LinearLayout.HORIZONTAL);
			horizLL.setLayoutParams(layoutParams_Content);
			for (Button addBtn : childBtns) {
				horizLL.addView(addBtn);
			}
			sporttypeselectcontent.addView(horizLL);
			childBtns.clear();
			totoalBtns = 0;
		}
	}
	private void setData(){
		if(searchtypelist!=null){
			searchtypelist.clear();
		}
		searchtypelist=new ArrayList<String>();
		for(int i=0;i<biaoqianarr.length;i++){
			searchtypelist.add(biaoqianarr[i]);
		}
	}
}
