/*
 * Builds a friend search screen where the user types a keyword and picks optional filters for sex,
 * city, school, entry year, online status and a tag, then opens SearchFriendDetailActivity with
 * all of them as string extras. Sex, online status, year and tag are chosen in popup windows,
 * defined as inner classes, that write straight back into the activity's fields and button labels.
 * City and school come back from CityAndSchoolActivity through onActivityResult. The filter state
 * lives in citystr, schoolstr, sexstr, online, biaostr and the year button's own text, and all of
 * it is reset once the detail screen returns. onCreate must look up every view before attaching
 * the click listeners, and onDestroy dismisses any open popups before dropping the view
 * references.
 */
package com.drarovan.xiakeschool;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarovan.staticPackage.MyApplication;
import com.drarovan.staticPackage.StaticData;
import com.drarovan.urlget.UrlVO;
import com.drarovan.widget.OnWheelScrollListener;
import com.drarovan.widget.WheelView;
import com.drarovan.widget.adapters.ArrayWheelAdapter;

import java.util.ArrayList;

public class SearchFriendActivity extends BaseActivity {
	private RelativeLayout  searchfriendback,searchfriendwriteback,titlebar,searchfriendtitlebar;
	private EditText searchfriendkeyTxt;
	private Button barleftbtn,barrightbtn,searchsexbtn,searchcitybtn,searchschoolbtn,searchyearbtn,
	searchonlinebtn,searchbiaobtn,searchfriendbtn;
	private TextView bartitleTxt;
	/**
	 * Filter values sent as extras, where an empty string means no choice was made; citystr and
	 * schoolstr come from CityAndSchoolActivity, and sexstr is "m" or "w" from SelectPopWindow.
	 */
	private String citystr="",schoolstr="",sexstr="";
	/**
	 * Online filter code: 0 means not chosen, 1 online and 2 offline, sent as its decimal string
	 * such as "2".
	 */
	private int online=0;
	/**
	 * Tag text picked in SelectTypePopWindow, empty until a tag is tapped.
	 */
	private String biaostr="";
	/**
	 * Entries for the year wheel in TimePopupWindows; the wheel's current index picks one of them,
	 * so index 0 gives "2015".
	 */
	String[] yearselectarr={"2015","2014","2013","2012","2011","2010","2009","2008","2007"};
	/**
	 * 头部图标
	 */
	private ImageView wifiimg;
	/**
	 * Each popup handler dismisses the previous instance before creating a new one; this field is
	 * shared by the sex and online pickers, so opening one replaces the other.
	 */
	private SelectPopWindow selectpop;
	private TimePopupWindows yearpop;
	private SelectTypePopWindow typepop;
	private LayoutInflater inflater;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The keyboard is requested visible on open; every click handler below hides it again
		// before acting.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		setContentView(R.layout.activity_search_friend);
		MyApplication.getInstance().addActivity(this);
		// setTitle uses this inflater, so it has to be assigned first.
		inflater=LayoutInflater.from(this);
		setTitle();
		setUI();
		// Listeners are attached only after setTitle and setUI, because the buttons stay null
		// until those methods look them up.
		barleftbtn.setOnClickListener(new backclick());
		searchcitybtn.setOnClickListener(new searchcityclick());
		searchschoolbtn.setOnClickListener(new searchschoolclick());
		searchsexbtn.setOnClickListener(new searchsexclick());
		searchonlinebtn.setOnClickListener(new searchonlineclick());
		searchbiaobtn.setOnClickListener(new searchbiaoclick());
		searchyearbtn.setOnClickListener(new searchyearclick());
		searchfriendbtn.setOnClickListener(new searchfriendclick());
	}
	/**
	 * 设置titlebar
	 */
	private void setTitle() {
		// The title bar is inflated separately and added into the searchfriendtitlebar container,
		// so its buttons are found inside the inflated view rather than the activity layout.
		titlebar=(RelativeLayout) inflater.inflate(R.layout.sport_title_bar, null);
		searchfriendtitlebar=(RelativeLayout) findViewById(R.id.searchfriendtitlebar);
		searchfriendtitlebar.addView(titlebar);
		bartitleTxt=((TextView) titlebar.findViewById(R.id.bartitleTxt));
		barleftbtn=((Button) titlebar.findViewById(R.id.barleftbtn));
		barrightbtn=((Button) titlebar.findViewById(R.id.barrightbtn));
		wifiimg= (ImageView) titlebar.findViewById(R.id.wifiimg);
		// INVISIBLE keeps the button's space in the layout while hiding it, which is why it is
		// still scaled below.
		barrightbtn.setVisibility(View.INVISIBLE);
		// The icon depends on the StaticData.hasxiawifi flag at the moment the screen is created;
		// it is not refreshed later.
		if(StaticData.hasxiawifi==false) {
			wifiimg.setImageBitmap(StaticData.readBitMap(this, R.drawable.wifiimg));
		}else {
			wifiimg.setImageBitmap(StaticData.readBitMap(this, R.drawable.wifion));
		}
		barleftbtn.setBackgroundResource(R.drawable.back_btn);	
		StaticData.buttonnowscale(barleftbtn, 88, 120);
		StaticData.buttonnowscale(barrightbtn, 88 , 106);
		StaticData.imageviewnowscale(wifiimg, 88, 45);
		StaticData.relativeLayoutnowscale(searchfriendtitlebar, 88, 0);
		bartitleTxt.setText("搜索");
	}
	private void setUI() {
		searchfriendback=(RelativeLayout) findViewById(R.id.searchfriendback);
		searchfriendwriteback=(RelativeLayout) findViewById(R.id.searchfriendwriteback);
		searchfriendkeyTxt=(EditText) findViewById(R.id.searchfriendkeyTxt);
		searchsexbtn=(Button) findViewById(R.id.searchsexbtn);
		searchcitybtn=(Button) findViewById(R.id.searchcitybtn);
		searchschoolbtn=(Button) findViewById(R.id.searchschoolbtn);
		searchyearbtn=(Button) findViewById(R.id.searchyearbtn);
		searchonlinebtn=(Button) findViewById(R.id.searchonlinebtn);
		searchbiaobtn=(Button) findViewById(R.id.searchbiaobtn);
		searchfriendbtn=(Button) findViewById(R.id.searchfriendbtn);
		// All six filter buttons get the same scale arguments (70, 183) so they line up; the
		// search button gets its own, larger values.
		StaticData.buttonnowscale(searchfriendbtn, 76, 645);
		StaticData.buttonnowscale(searchsexbtn,70, 183);
		StaticData.buttonnowscale(searchcitybtn, 70, 183);
		StaticData.buttonnowscale(searchschoolbtn, 70, 183);
		StaticData.buttonnowscale(searchyearbtn, 70, 183);
		StaticData.buttonnowscale(searchonlinebtn, 70, 183);
		StaticData.buttonnowscale(searchbiaobtn, 70, 183);
		StaticData.relativeLayoutnowscale(searchfriendback, 88, 0);
		StaticData.relativeLayoutnowscale(searchfriendwriteback, 49, 710);

	}
	private class backclick implements OnClickListener{
		@Override
		public void onClick(View v) {
			finish();
		}
	}

	private class searchsexclick implements OnClickListener{
		@Override
		public void onClick(View v) {
			// The keyboard is hidden through the decor view's window token, a step skipped if the
			// service is null. Focus then moves to the title bar so the EditText gives it up
			// before the popup opens.
			InputMethodManager imm=(InputMethodManager)SearchFriendActivity.this.getSystemService(SearchFriendActivity.this.INPUT_METHOD_SERVICE);
			if(imm!=null) {
				imm.hideSoftInputFromWindow(SearchFriendActivity.this.getWindow().getDecorView().getWindowToken(), 0);
			}
			searchfriendtitlebar.requestFocus();
			if(selectpop!=null){
				selectpop.dismiss();
			}
			// The constructor shows the popup itself, so creating it is enough to display it;
			// "sex" selects both the labels and the fields the choices write.
			selectpop = new SelectPopWindow(SearchFriendActivity.this,
					searchfriendtitlebar,"sex"); 
		}
	}
	private class searchonlineclick implements OnClickListener{
		@Override
		public void onClick(View v) {
			InputMethodManager imm=(InputMethodManager)SearchFriendActivity.this.getSystemService(SearchFriendActivity.this.INPUT_METHOD_SERVICE);
			if(imm!=null) {
				imm.hideSoftInputFromWindow(SearchFriendActivity.this.getWindow().getDecorView().getWindowToken(), 0);
			}
			searchfriendtitlebar.requestFocus();
			if(selectpop!=null){
				selectpop.dismiss();
			}
			// Same window in online mode; any type other than "sex" gives this mode.
			selectpop = new SelectPopWindow(SearchFriendActivity.this,
					searchfriendtitlebar,"online"); 
		}
	}
	private class searchbiaoclick implements OnClickListener{
		@Override
		public void onClick(View v) {
			InputMethodManager imm=(InputMethodManager)SearchFriendActivity.this.getSystemService(SearchFriendActivity.this.INPUT_METHOD_SERVICE);
			if(imm!=null) {
				imm.hideSoftInputFromWindow(SearchFriendActivity.this.getWindow().getDecorView().getWindowToken(), 0);
			}
			searchfriendtitlebar.requestFocus();
			if(typepop!=null) {
				typepop.dismiss();
			}
			typepop = new  SelectTypePopWindow(SearchFriendActivity.this,
					searchfriendtitlebar); 
		}
	}
	private class searchyearclick implements OnClickListener{
		@Override
		public void onClick(View v) {
			InputMethodManager imm=(InputMethodManager)SearchFriendActivity.this.getSystemService(SearchFriendActivity.this.INPUT_METHOD_SERVICE);
			if(imm!=null) {
				imm.hideSoftInputFromWindow(SearchFriendActivity.this.getWindow().getDecorView().getWindowToken(), 0);
			}
			searchfriendtitlebar.requestFocus();
			if(yearpop!=null) {
				yearpop.dismiss();
			}
			yearpop = new TimePopupWindows(SearchFriendActivity.this,
					searchfriendtitlebar);
		}
	}
	private class searchcityclick implements OnClickListener{
		@Override
		public void onClick(View v) {
			InputMethodManager imm=(InputMethodManager)SearchFriendActivity.this.getSystemService(SearchFriendActivity.this.INPUT_METHOD_SERVICE);
			if(imm!=null) {
				imm.hideSoftInputFromWindow(SearchFriendActivity.this.getWindow().getDecorView().getWindowToken(), 0);
			}
			searchfriendtitlebar.requestFocus();
			// Request code 1 sends the returned text to searchcitybtn and citystr in
			// onActivityResult.
			Intent i=new Intent(SearchFriendActivity.this,CityAndSchoolActivity.class);
			i.putExtra("type", "city");
			startActivityForResult(i, 1);
		}
	}
	private class searchschoolclick implements OnClickListener{
		@Override
		public void onClick(View v) {
			InputMethodManager imm=(InputMethodManager)SearchFriendActivity.this.getSystemService(SearchFriendActivity.this.INPUT_METHOD_SERVICE);
			if(imm!=null) {
				imm.hideSoftInputFromWindow(SearchFriendActivity.this.getWindow().getDecorView().getWindowToken(), 0);
			}
			searchfriendtitlebar.requestFocus();
			Intent i=new Intent(SearchFriendActivity.this,CityAndSchoolActivity.class);
			i.putExtra("type", "school");
			// Request code 2 sends the returned text to searchschoolbtn and schoolstr.
			startActivityForResult(i, 2);
		}
	}
	private class searchfriendclick implements OnClickListener{
		@Override
		public void onClick(View v) {
			InputMethodManager imm=(InputMethodManager)SearchFriendActivity.this.getSystemService(SearchFriendActivity.this.INPUT_METHOD_SERVICE);
			if(imm!=null) {
				imm.hideSoftInputFromWindow(SearchFriendActivity.this.getWindow().getDecorView().getWindowToken(), 0);
			}
			searchfriendtitlebar.requestFocus();
			Intent i=new Intent(SearchFriendActivity.this,SearchFriendDetailActivity.class);
			// The keyword is trimmed, so a field holding only spaces is sent as an empty string.
			i.putExtra("key", searchfriendkeyTxt.getText().toString().trim());
			i.putExtra("sex", sexstr);
			i.putExtra("city", citystr);
			i.putExtra("school", schoolstr);
			// The year has no field of its own: the button's text is the value. The default label
			// has to be matched exactly and replaced by an empty string, while a wheel choice such
			// as "2013" is sent as is.
			if(!"入学年份".equals(searchyearbtn.getText().toString().trim())){
				i.putExtra("year", searchyearbtn.getText().toString().trim());
			}else {
				i.putExtra("year", "");
			}
			i.putExtra("online", String.valueOf(online));
			i.putExtra("tap", biaostr);
			// Request code 3 makes the return from the results screen clear the whole form.
			startActivityForResult(i, 3);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==1) {
			// A blank result keeps the previous choice; otherwise the same trimmed text becomes
			// both the button label and the filter value.
			if(!data.getStringExtra("datastr").toString().trim().equals("")){
				searchcitybtn.setText(data.getStringExtra("datastr").toString().trim());
				citystr=data.getStringExtra("datastr").toString().trim();
			}
		}
		if(requestCode==2) {
			if(!data.getStringExtra("datastr").toString().trim().equals("")){
				searchschoolbtn.setText(data.getStringExtra("datastr").toString().trim());
				schoolstr=data.getStringExtra("datastr").toString().trim();
			}
		}
		// After the detail screen, every filter and label is reset whatever the result code, so
		// the next search starts empty. The year label must stay identical to the string checked
		// in searchfriendclick, or the label itself would be sent as a year.
		if(requestCode==3) {
			searchfriendkeyTxt.setText("");
			sexstr="";
			citystr="";
			schoolstr="";
			online=0;
			biaostr="";
			searchyearbtn.setText("入学年份");
			searchsexbtn.setText("选择性别");
			searchcitybtn.setText("选择城市");
			searchschoolbtn.setText("选择学校");
			searchonlinebtn.setText("在线状态");
			searchbiaobtn.setText("选择标签");
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled on ACTION_DOWN by finishing the screen; any other key falls through to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) { 
			finish();
			return true;
		} 
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onDestroy() {
		// The inflated title bar is detached before the container reference is dropped.
		searchfriendtitlebar.removeAllViews();
		searchfriendtitlebar=null;
		// Open popups are dismissed here so that no popup window is left showing while the
		// activity is destroyed.
		if(selectpop!=null) {
			selectpop.dismiss();
			selectpop=null;
		}
		if(yearpop!=null) {
			yearpop.dismiss();
			yearpop=null;
		}
		if(typepop!=null) {
			typepop.dismiss();
			typepop=null;
		}
		searchfriendback=null;
		searchfriendwriteback=null;
		searchfriendkeyTxt=null;
		searchsexbtn=null;
		searchcitybtn=null;
		searchschoolbtn=null;
		searchyearbtn=null;
		searchonlinebtn=null;
		searchbiaobtn=null;
		searchfriendbtn=null;
		// The layout is swapped for an empty one before super.onDestroy runs.
		setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();
	}
	/**
	 * 选择性别或在线状态
	 *
	 */

	public class SelectPopWindow extends PopupWindow {
		private Button completeonebtn,completetwobtn,completesurebtn;
		/**
		 * Full-screen, focusable, outside-touchable popup anchored at the top of parent that shows
		 * itself right away and then wires its three buttons. The first two are the options and
		 * the third only cancels; type is read again inside the listeners to choose which activity
		 * field to write.
		 */
		public SelectPopWindow(Context mContext, View parent,String type) {
			super(parent);
			View view = View.inflate(mContext, R.layout.complete_pop_window, null);
			this.setWidth(LayoutParams.MATCH_PARENT);
			this.setHeight(LayoutParams.MATCH_PARENT);
			this.setFocusable(true);
			this.setOutsideTouchable(true);
			this.setContentView(view);
			this.showAtLocation(parent, Gravity.TOP, 0, 0);
			this.update();
			completeonebtn = (Button)  view.findViewById(R.id.completeonebtn);
			completetwobtn= (Button)  view.findViewById(R.id.completetwobtn);
			completesurebtn= (Button)  view.findViewById(R.id.completesurebtn);
			StaticData.buttonnowscale(completeonebtn, 92,448);
			StaticData.buttonnowscale(completetwobtn, 92,448);
			StaticData.buttonnowscale(completesurebtn, 92,448);
			completeonebtn.setTypeface(StaticData.getTypeface());
			completetwobtn.setTypeface(StaticData.getTypeface());
			completesurebtn.setTypeface(StaticData.getTypeface());
			if(type.equals("sex")){
				completeonebtn.setText("男");
				completetwobtn.setText("女");
				completesurebtn.setText("取消");
			}else {
				completeonebtn.setText("在线");
				completetwobtn.setText("离线");
				completesurebtn.setText("取消");
			}
		
			completeonebtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The popup is dismissed first, then the choice is written: "sex" mode stores
					// "m" and its label, otherwise online becomes 1.
					dismiss();
					if(type.equals("sex")){
						searchsexbtn.setText("男");
						sexstr="m";
					}else {
						searchonlinebtn.setText("在线");
						online=1;
					}
				}
			});
			completetwobtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Second option: "sex" mode stores "w", otherwise online becomes 2.
					dismiss();
					if(type.equals("sex")){
						searchsexbtn.setText("女");
						sexstr="w";
					}else {
						searchonlinebtn.setText("离线");
						online=2;
					}
				}
			});
			completesurebtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}


	/**
	 * Popup holding a year wheel. nownum tracks the wheel index, changes only when a scroll
	 * finishes, and is what the confirm button reads.
	 */
	public class TimePopupWindows extends PopupWindow{
		private LinearLayout  yearback;
		private WheelView yearwheel;
		private View view;
		private Button  surebtn;
		private TextView sureyearTxt;
		private String yearstr;
		private int nownum=0;
		/**
		 * Not outside-touchable, and it shows itself immediately with the wheel at nownum 0;
		 * confirming is the path that writes a year back.
		 */
		public TimePopupWindows(Context mContext, View parent) {
			super(parent);
			view = View.inflate(mContext, R.layout.hour_select, null);
			this.setWidth(LayoutParams.MATCH_PARENT);
			this.setHeight(LayoutParams.MATCH_PARENT);
			this.setOutsideTouchable(false);
			this.setContentView(view);
			this.showAtLocation(parent, Gravity.TOP, 0, 0);
			this.update();
			yearwheel=inittypeWheel(R.id.year,nownum);
			yearwheel.addScrollingListener(scrolledismListener);
			surebtn=(Button) view.findViewById(R.id.sureyearbt);
			sureyearTxt=(TextView) view.findViewById(R.id.sureyearTxt);
			yearback=(LinearLayout) view.findViewById(R.id.yearback);
			surebtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The year text goes onto searchyearbtn, where searchfriendclick later reads
					// it; confirming without scrolling leaves nownum at 0 and writes "2015".
					searchyearbtn.setText(yearselectarr[nownum]+"");
					TimePopupWindows.this.dismiss();
				}
			});
		}

		/**
		 * Builds a wheel over yearselectarr starting at nowNum; cyclic mode means scrolling past
		 * "2007" wraps around to "2015".
		 */
		private WheelView inittypeWheel(int id,int nowNum) {
			WheelView wheel = (WheelView) view.findViewById(id);
			wheel.setViewAdapter(new ArrayWheelAdapter<String>(SearchFriendActivity.this,yearselectarr));
			wheel.setCurrentItem(nowNum);
			wheel.setCyclic(true);
			wheel.setInterpolator(new AnticipateOvershootInterpolator());
			return wheel;
		}
		private boolean wheelScrolled=false;
		private OnWheelScrollListener scrolledismListener = new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
				wheelScrolled = true;
			}
			@Override
			public void onScrollingFinished(WheelView wheel) {
				wheelScrolled = false;
				// The current index is read once scrolling settles, so landing on index 2 stores
				// nownum 2 and previews "2013" in sureyearTxt.
				nownum=wheel.getCurrentItem();
				yearstr=yearselectarr[nownum];
				sureyearTxt.setText(yearstr);
			}
		};
	}
	/**
	 * Popup listing the tags from biaoqianarr as buttons, three per row. Tapping a tag sets
	 * searchbiaobtn and biaostr and closes the popup; tapping the background view closes it with
	 * no change.
	 */
	public class SelectTypePopWindow extends PopupWindow{
		private Button childBtn;
		private LinearLayout sporttypeselectcontent;
		private ArrayList<String> searchtypelist;
		private String[] biaoqianarr = new String[] {"活泼", "可爱", "帅气",
				"大方", "机智", "开朗", "美丽", "娇小","孩子气"};
		/**
		 * childBtns holds only the buttons of the row being built and is cleared after each row,
		 * while childselectBtns keeps every button in order so a tag index maps back to its
		 * button.
		 */
		private ArrayList<Button> childBtns=new ArrayList<Button>();;
		private ArrayList<Button> childselectBtns;
		/**
		 * Buttons in the current row; it goes back to 0 whenever a row is flushed.
		 */
		private int totoalBtns=0;
		private Context nowcontext;
		private TextView typetxt;
		private String biaoqianstr="";
		private final LayoutInflater inflater;
		public SelectTypePopWindow(Context mContext, View parent) {
		super(parent);
		View view = View.inflate(mContext, R.layout.select_sporttype_pop_window, null);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		this.setOutsideTouchable(false);
		this.setContentView(view);
		this.showAtLocation(parent, Gravity.TOP, 0, 0);
		this.update();
		nowcontext=mContext;
		sporttypeselectcontent =(LinearLayout) view.findViewById(R.id.sporttypeselectcontent);
		inflater=LayoutInflater.from(mContext);
		// setData must run before initcheckbtn, which iterates searchtypelist.
		setData();
		initcheckbtn();
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		}
		private void initcheckbtn() {
			if(childselectBtns!=null) {
				childselectBtns.clear();
			}
			childselectBtns = new ArrayList<Button>();
			if(childBtns!=null) {
				childBtns.clear();
			}
			childBtns = new ArrayList<Button>();
			sporttypeselectcontent.removeAllViews();
			LinearLayout.LayoutParams llparams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Row margins are multiplied by the scale factor stored under "nowscarle": a factor of
			// 1.5 gives 75 px left and right and 37 px at the bottom, since 37.5 is truncated by
			// the int cast.
			llparams.setMargins(
					((int)( 50 * Float.valueOf(UrlVO.getShareData("nowscarle", SearchFriendActivity.this)))),
					0,
					((int)( 50 * Float.valueOf(UrlVO.getShareData("nowscarle", SearchFriendActivity.this)))),
					((int)(25 * Float.valueOf(UrlVO.getShareData("nowscarle", SearchFriendActivity.this)))));
			for (int i=0;i<searchtypelist.size();i++){
				String item= searchtypelist.get(i).toString();
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// Each button gets its own params, with a right margin of 20 times the same factor
				// separating it from its neighbour.
				StaticData.layoutParamsScale(params, 92, 204);
				totoalBtns++;
				params.setMargins(0, 0, 
						((int)( 20 * Float.valueOf(UrlVO.getShareData("nowscarle", SearchFriendActivity.this)))), 0);
				childBtn = (Button) inflater.inflate(R.layout.sporttype_style, null);
				childBtn.setText(item);
				childBtn.setTypeface(StaticData.getTypeface());
				// The tag holds index i, which is also the button's position in childselectBtns
				// and in searchtypelist.
				childBtn.setTag(i);
				childBtn.setLayoutParams(params);
				childBtns.add(childBtn);
				childselectBtns.add(childBtn);
				// three tag buttons per row
				if(totoalBtns % 3 == 0){
					// On the 3rd, 6th and 9th button the pending buttons are moved into a new
					// horizontal row, and childBtns and the counter are reset for the next row.
					LinearLayout ll = new LinearLayout(nowcontext);
					ll.setOrientation(LinearLayout.HORIZONTAL);
					ll.setLayoutParams(llparams);
					for(Button btnn : childBtns){
						ll.addView(btnn);
					}
					sporttypeselectcontent.addView(ll);
					childBtns.clear();
					totoalBtns = 0;
				}
				childBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// The tag is read back as the index, so tapping the fifth tag gives pos 4
						// and that button's text becomes the filter.
						int pos=Integer.valueOf(arg0.getTag().toString());
						dismiss();
						searchbiaobtn.setText(childselectBtns.get(pos).getText().toString());
						biaostr=childselectBtns.get(pos).getText().toString();
					}
				});
			}
			// Adds a trailing partial row; with nine tags every row is full and this is skipped,
			// while seven tags would leave one button here on its own row.
			if(!childBtns.isEmpty()){
				LinearLayout ll = new LinearLayout(nowcontext);
				ll.setOrientation(LinearLayout.HORIZONTAL);
				ll.setLayoutParams(llparams);
				for(Button btnn : childBtns){
					ll.addView(btnn);
				}
				sporttypeselectcontent.addView(ll);
				childBtns.clear();
				totoalBtns = 0;
			}

		}
		/**
		 * Copies biaoqianarr into a fresh list in the same order, so list positions match the
		 * indices stored as button tags.
		 */
		private void setData() {
			if(searchtypelist!=null) {
				searchtypelist.clear();
			}
			searchtypelist = new ArrayList<String>();
			for(int i=0;i<biaoqianarr.length;i++) {
				searchtypelist.add(biaoqianarr[i]);
			}
		}
	}
}
