/*
 * Shows an edit form for one existing sport activity, prefilled from the launching Intent's string
 * extras, and sends the changes to the server. onCreate finds the views through setTitle and
 * setUI, builds the image options, then setData copies the extras into the views. Saving validates
 * the times and address, then editsportData posts a JSON body on a worker thread; ending the
 * activity calls changesportstate with a status URL. Each worker hands its own UrLClient to a
 * Handler through msg.obj, and the handler acts on the main thread: a saved edit returns
 * RESULT_OK, and an ended activity reopens HomeActivity. onDestroy nulls the views, and both
 * handlers ignore replies once editsporttitlebar is null.
 */
package com.drarovan.xiakeschool;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.KeyEvent;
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
import com.drarovan.staticPackage.CustomLengthFilter;
import com.drarovan.staticPackage.DatePopupWindows;
import com.drarovan.staticPackage.MyApplication;
import com.drarovan.staticPackage.StaticData;
import com.drarovan.urlget.ErrorReport;
import com.drarovan.urlget.Json;
import com.drarovan.urlget.UrLClient;
import com.drarovan.urlget.UrlVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class EditSportActivity extends BaseActivity {
	/* 页头标题部分 */
	private RelativeLayout editsporttitlebar;
	/**
	 * Used only in setTitle, to inflate the sport_title_bar layout that is then added into
	 * editsporttitlebar.
	 */
	private LayoutInflater inflater;
	private RelativeLayout titlebar;
	private TextView bartitleTxt;
	private Button barleftbtn;
	private Button barrightbtn;
	/**
	 * Shows wifion when StaticData.hasxiawifi is true and wifiimg otherwise; it is set once in
	 * setTitle and not refreshed later.
	 */
	private ImageView wifiimg;

	/* 页面UI部分 */
	private LinearLayout editsportnamecontent;
	private TextView editsportnameTxt;
	private LinearLayout editsporttypecontent;
	private TextView editsporttypeTxt;
	private LinearLayout editsporttimecontent;
	private TextView editsporttime1Txt;
	private TextView editsporttime2Txt;
	private LinearLayout editsportaddresscontent;
	private EditText editsportaddressTxt;
	private LinearLayout editsportmoneycontent;
	private EditText editsportmoneyTxt;
	private LinearLayout editsportnumcontent;
	/**
	 * Member limit; an empty or "0" value is rewritten to "99999" before saving.
	 */
	private EditText editsportnumTxt;
	private LinearLayout editsportphonecontent;
	private TextView editsportphoneTxt;
	private LinearLayout editsportpersoncontent;
	private TextView editsportpersonTxt;
	private LinearLayout editsportdetailcontent;
	private EditText editsportdetailTxt;
	private ImageView editsportaddpic;
	private LinearLayout editsportgroupcontent;
	private TextView editsportgroupTxt;
	private LinearLayout editsportshencontent;
	/**
	 * Its background shows the need-check state chosen in setData (onimg or offimg), and isshen
	 * holds the same state as a boolean.
	 */
	private Button editsporshenbtn;
	private Button editsavesportbtn;
	private Button editoutsportbtn;
	private LinearLayout editsportaddpiccontent;
	/* popwindow */
	private ProgressDialog dialog;
	/**
	 * Only one alert is kept at a time: each caller dismisses the previous window before assigning
	 * a new one.
	 */
	private AlertWindow alertpop;
	/**
	 * Same single-instance rule as alertpop, shared by both time pickers.
	 */
	private DatePopupWindows datepop;
	/**
	 * Reads the "success" and "code" fields of server replies in both handlers.
	 */
	private Json jsonGet = new Json();
	/**
	 * Each request builds its own local UrLClient and passes it in msg.obj; the workers and
	 * handlers declare locals of the same name that shadow this field.
	 */
	private UrLClient urlclient;
	private DisplayImageOptions options;
	/**
	 * Current time as yyyy.MM.dd HH:mm, written by the time click handlers and passed to
	 * DatePopupWindows.
	 */
	private String datestr;
	/**
	 * Server id of the activity; sent as "id" in the save body and as the id query parameter when
	 * ending the activity.
	 */
	private String sportid;
	private String sportname;
	private String sporttype;
	private String sportstartdate;
	private String sportenddate;
	private String sportaddress;
	private String sportcost;
	private String sportcontactname;
	private String sportphone;
	private String sportmembermax;
	private String sportsubscribe;
	/**
	 * The literal "false" turns need-check off in setData; any other value turns it on.
	 */
	private String sportneedcheck;
	/**
	 * When it equals "2", setData hides the end-activity button.
	 */
	private String sportstate;
	/**
	 * Sent as the boolean "need_check" in the save request.
	 */
	private boolean isshen;

	/**
	 * Builds the display options that setData passes to ImageLoader, so it must run before
	 * setData. Disk and memory caching are off, and RGB_565 stores 2 bytes per pixel instead of
	 * the 4 of ARGB_8888. Loading, empty-URI and failed loads all show activitydefault.
	 */
	private void intImageUtil() {
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.activitydefault).cacheOnDisc(false).cacheInMemory(false)
				.showImageForEmptyUri(R.drawable.activitydefault)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnFail(R.drawable.activitydefault)
				.build();
	}

	/**
	 * Registers the screen with MyApplication, then reads the activity fields from string extras.
	 * The setup order matters: setTitle and setUI find the views, intImageUtil builds the options,
	 * and setData needs both. Listeners are attached last because they reference those views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_sport);
		MyApplication.getInstance().addActivity(this);

		inflater = LayoutInflater.from(this);
		Intent i = getIntent();
		sportid = i.getStringExtra("sportid");
		sportname = i.getStringExtra("sportname");
		sporttype = i.getStringExtra("sporttype");
		sportstartdate = i.getStringExtra("sportstartdate");
		sportenddate = i.getStringExtra("sportenddate");
		sportaddress = i.getStringExtra("sportaddress");
		sportcost = i.getStringExtra("sportcost");
		sportcontactname = i.getStringExtra("sportcontactname");
		// Overwrites the "" initializer of photoidstr. setData calls equals on this value, so the
		// extra must be present.
		photoidstr = i.getStringExtra("photoidstr");
		sportphone = i.getStringExtra("sportphone");
		sportmembermax = i.getStringExtra("sportmembermax");
		sportsubscribe = i.getStringExtra("sportsubscribe");
		// setData also calls equals on sportneedcheck and sportstate, so these extras are required
		// as well.
		sportneedcheck = i.getStringExtra("sportneedcheck");
		sportstate = i.getStringExtra("sportstate");

		setTitle();
		setUI();
		intImageUtil();
		setData();
		barleftbtn.setOnClickListener(new backclick());
		editsporttime1Txt.setOnClickListener(new sporttime1click());
		editsporttime2Txt.setOnClickListener(new sporttime2click());
		editsavesportbtn.setOnClickListener(new createsportclick());
		editoutsportbtn.setOnClickListener(new editoutsportbtnclick());
	}

	/* 页头标题部分 */
	private void setTitle() {
		// Inflated with no parent and added to editsporttitlebar by hand, so its child views are
		// looked up on titlebar, not on the activity.
		titlebar = (RelativeLayout) inflater.inflate(R.layout.sport_title_bar,
				null);
		editsporttitlebar = (RelativeLayout) findViewById(R.id.editsporttitlebar);
		editsporttitlebar.addView(titlebar);
		bartitleTxt = (TextView) titlebar.findViewById(R.id.bartitleTxt);
		barleftbtn = (Button) titlebar.findViewById(R.id.barleftbtn);
		barrightbtn = (Button) titlebar.findViewById(R.id.barrightbtn);
		wifiimg = (ImageView) titlebar.findViewById(R.id.wifiimg);

		barleftbtn.setBackgroundResource(R.drawable.back_btn);
		// INVISIBLE rather than GONE, so the right button still takes its scaled space in the bar.
		barrightbtn.setVisibility(View.INVISIBLE);
		if (!StaticData.hasxiawifi) {
			wifiimg.setImageBitmap(StaticData.readBitMap(EditSportActivity.this,
							R.drawable.wifiimg));
		} else {
			wifiimg.setImageBitmap(StaticData.readBitMap(EditSportActivity.this,
							R.drawable.wifion));
		}

		// The sizes are handed to StaticData helpers that rescale each view; setUI uses the same
		// helpers for the form rows.
		StaticData.buttonnowscale(barleftbtn, 88, 120);
		StaticData.buttonnowscale(barrightbtn, 88, 106);
		StaticData.imageviewnowscale(wifiimg, 88, 45);
		StaticData.relativeLayoutnowscale(editsporttitlebar, 88, 0);

		bartitleTxt.setText("编辑活动");
	}

	/* 获取页面UI部分 */
	private void setUI() {
		editsportnamecontent = (LinearLayout) findViewById(R.id.editsportnamecontent);
		editsportnameTxt = (TextView) findViewById(R.id.editsportnameTxt);
		editsporttypecontent = (LinearLayout) findViewById(R.id.editsporttypecontent);
		editsporttypeTxt = (TextView) findViewById(R.id.editsporttypeTxt);
		editsporttimecontent = (LinearLayout) findViewById(R.id.editsporttimecontent);
		editsporttime1Txt = (TextView) findViewById(R.id.editsporttime1Txt);
		editsporttime2Txt = (TextView) findViewById(R.id.editsporttime2Txt);
		editsportaddresscontent = (LinearLayout) findViewById(R.id.editsportaddresscontent);
		editsportaddressTxt = (EditText) findViewById(R.id.editsportaddressTxt);
		editsportmoneycontent = (LinearLayout) findViewById(R.id.editsportmoneycontent);
		editsportmoneyTxt = (EditText) findViewById(R.id.editsportmoneyTxt);
		editsportnumcontent = (LinearLayout) findViewById(R.id.editsportnumcontent);
		editsportnumTxt = (EditText) findViewById(R.id.editsportnumTxt);
		editsportphonecontent = (LinearLayout) findViewById(R.id.editsportphonecontent);
		editsportphoneTxt = (TextView) findViewById(R.id.editsportphoneTxt);
		editsportpersoncontent = (LinearLayout) findViewById(R.id.editsportpersoncontent);
		editsportpersonTxt = (TextView) findViewById(R.id.editsportpersonTxt);
		editsportdetailcontent = (LinearLayout) findViewById(R.id.editsportdetailcontent);
		editsportdetailTxt = (EditText) findViewById(R.id.editsportdetailTxt);
		editsportaddpic = (ImageView) findViewById(R.id.editsportaddpic);
		editsportgroupcontent = (LinearLayout) findViewById(R.id.editsportgroupcontent);
		editsportgroupTxt = (TextView) findViewById(R.id.editsportgroupTxt);
		editsportshencontent = (LinearLayout) findViewById(R.id.editsportshencontent);
		editsporshenbtn = (Button) findViewById(R.id.editsporshenbtn);
		editsavesportbtn = (Button) findViewById(R.id.editsavesportbtn);
		editoutsportbtn = (Button) findViewById(R.id.editoutsportbtn);
		editsportaddpiccontent = (LinearLayout) findViewById(R.id.editsportaddpiccontent);
		// Caps the address with CustomLengthFilter(30) and the detail text with
		// CustomLengthFilter(60).
		InputFilter[] filters1 = { new CustomLengthFilter(30) };
		editsportaddressTxt.setFilters(filters1);
		InputFilter[] filters3 = { new CustomLengthFilter(60) };
		editsportdetailTxt.setFilters(filters3);
		
		StaticData.linearlayoutnowscale(editsportnamecontent, 82, 712);
		StaticData.linearlayoutnowscale(editsporttypecontent, 82, 712);
		StaticData.linearlayoutnowscale(editsporttimecontent, 82, 712);
		StaticData.linearlayoutnowscale(editsportaddresscontent, 82, 712);
		StaticData.linearlayoutnowscale(editsportmoneycontent, 82, 712);
		StaticData.linearlayoutnowscale(editsportnumcontent, 82, 712);
		StaticData.linearlayoutnowscale(editsportphonecontent, 82, 712);
		StaticData.linearlayoutnowscale(editsportpersoncontent, 82, 712);
		StaticData.linearlayoutnowscale(editsportgroupcontent, 82, 712);
		StaticData.linearlayoutnowscale(editsportshencontent, 82, 712);
		
		StaticData.linearlayoutnowscale(editsportdetailcontent, 117, 712);
		StaticData.linearlayoutnowscale(editsportaddpiccontent, 0, 712);
		StaticData.imageviewnowscale(editsportaddpic, 202, 202);
		StaticData.buttonnowscale(editsporshenbtn, 49, 88);
		StaticData.buttonnowscale(editsavesportbtn, 76, 645);
		StaticData.buttonnowscale(editoutsportbtn, 76, 645);
	}

	/**
	 * Copies the intent values into the form, then sets the picture, the need-check state and the
	 * end button's visibility.
	 */
	private void setData(){
		editsportnameTxt.setText(sportname);
		editsporttypeTxt.setText(sporttype);
		String starttime=StaticData.GTMToLocal(sportstartdate);
		String endtime=StaticData.GTMToLocal(sportenddate);
		// Drops the last three characters and turns '-' into '.', so "yyyy-MM-dd HH:mm:ss" becomes
		// "yyyy.MM.dd HH:mm", the same pattern the pickers write. editsportData reverses this by
		// restoring '-' and appending ":00". The string needs at least three characters, or
		// substring throws.
		editsporttime1Txt.setText(starttime.substring(0, starttime.length()-3).replace("-", "."));
		editsporttime2Txt.setText(endtime.substring(0, endtime.length()-3).replace("-", "."));
		editsportaddressTxt.setText(sportaddress);
		editsportmoneyTxt.setText(sportcost);
		editsportphoneTxt.setText(sportphone);
		editsportpersonTxt.setText(sportcontactname);
		editsportnumTxt.setText(sportmembermax);
		// The group row shows the activity name as well.
		editsportgroupTxt.setText(sportname);
		editsportdetailTxt.setText(sportsubscribe);
		// An empty id passes the literal "null" instead of a photo URL, which leaves the
		// activitydefault image from options. Otherwise the image is fetched from the host by id.
		if(photoidstr.equals("")){
			ImageLoader.getInstance().displayImage("null", editsportaddpic, options);
		}else{
			ImageLoader.getInstance().displayImage(UrlVO.Host_Url+UrlVO.getimg_Url+"?id="+photoidstr, editsportaddpic, options);
		}
		if(sportneedcheck.equals("false")){
			editsporshenbtn.setBackgroundResource(R.drawable.offimg);
			isshen=false;
		}else{
			editsporshenbtn.setBackgroundResource(R.drawable.onimg);
			isshen=true;
		}
		// A state of "2" removes the end button entirely (GONE), so its row space collapses.
		if(sportstate.equals("2")){
			editoutsportbtn.setVisibility(View.GONE);
		}
	}
	
	/* handle change sport state */
	@SuppressLint("HandlerLeak")
	Handler changesportHandler = new Handler() {
		// Runs on the main thread for each changesportstate reply. For what 0, a reply whose
		// success field is "1" clears back to HomeActivity. Any other success value shows the
		// server's code mapped by ErrorReport, and an empty or null reply is ignored. For what 1,
		// it toasts the client's wrongstr.
		public void handleMessage(Message msg) {
			// 页面已销毁（onDestroy清空了控件）时不再处理应答
			if (editsporttitlebar == null) {
				return;
			}
			UrLClient urlclient = (UrLClient) msg.obj;
			switch (msg.what) {
			case 0:
				// urlclient is the client of the request that posted this message (msg.obj), so a
				// second request started meanwhile does not change which response is read here.
				String httpstr = urlclient.getInput();
				if (httpstr != null && !httpstr.equals("")) {
					if (jsonGet.getReturnValue(httpstr, "success").equals("1")) {
						Intent i=new Intent(EditSportActivity.this,HomeActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						// FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing
						// HomeActivity in the task, and finish() removes this screen too.
						startActivity(i);
						finish();
					} else {
						if(alertpop!=null){
							alertpop.dismiss();
						}
						alertpop=new AlertWindow(EditSportActivity.this,editsporttitlebar,ErrorReport.ErrorReportStr(jsonGet.getReturnValue(httpstr, "code")),false);
					}
				}else{
					return;
				}
				break;
			case 1:
				//网络配置有问题
				Toast.makeText(EditSportActivity.this, urlclient.wrongstr, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Calls getSendCookiesData on a new thread and posts exactly one message to
	 * changesportHandler. obtainMessage starts what at 0, so every run without an exception
	 * reaches case 0, even when the result is not "success". An exception sets what to 1.
	 */
	private void changesportstate(final String url) {
		new Thread() {
			public void run() {
				Message msg = changesportHandler.obtainMessage();
				try {
					UrLClient urlclient = new UrLClient();
					// 这次请求的client随消息交给Handler，保存和结束的请求互不覆盖
					msg.obj = urlclient;
					String changesportstr = urlclient.getSendCookiesData(
							url,EditSportActivity.this);
					if (changesportstr.equals("success")) {
						msg.what = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 1;
				}
				changesportHandler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Photo id sent back as "photo" when saving and used to build the image URL. An empty value
	 * shows the default picture.
	 */
	private String photoidstr="";
	/* handle edit sport data */
	@SuppressLint("HandlerLeak")
	Handler sendsportHandler = new Handler() {
		// Handles the save reply like changesportHandler. On success it sets RESULT_OK and
		// finishes, returning to the caller instead of opening HomeActivity.
		public void handleMessage(Message msg) {
			// 页面已销毁（onDestroy清空了控件）时不再处理应答
			if (editsporttitlebar == null) {
				return;
			}
			UrLClient urlclient = (UrLClient) msg.obj;
			switch (msg.what) {
			case 0:
				String httpstr = urlclient.getInput();
				if (httpstr != null && !httpstr.equals("")) {
					if (jsonGet.getReturnValue(httpstr, "success").equals("1")) {
						Intent i=new Intent();
						i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						// RESULT_OK tells the caller the edit was saved. The
						// reorder flag has no effect on an intent passed back as a result.
						EditSportActivity.this.setResult(RESULT_OK,i);
						finish();
					} else {
						if(alertpop!=null){
							alertpop.dismiss();
						}
						alertpop=new AlertWindow(EditSportActivity.this,editsporttitlebar,ErrorReport.ErrorReportStr(jsonGet.getReturnValue(httpstr, "code")),false);
					}
				}else{
					return;
				}
				break;
			case 1:
				//网络配置有问题
				Toast.makeText(EditSportActivity.this, urlclient.wrongstr, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Builds the JSON body from the current view text inside the worker thread, then posts it with
	 * postsendCookiesData. Times go back to server form, so "yyyy.MM.dd HH:mm" becomes "yyyy-MM-dd
	 * HH:mm:00". need_check is sent as a boolean and every other value as a string. As in
	 * changesportstate, what stays 0 unless an exception sets it to 1.
	 */
	private void editsportData(final String url) {
		new Thread() {
			public void run() {
				Message msg = sendsportHandler.obtainMessage();
				try {
					UrLClient urlclient = new UrLClient();
					// 这次请求的client随消息交给Handler，保存和结束的请求互不覆盖
					msg.obj = urlclient;
					JSONObject obj = new JSONObject();
					obj.put("id", sportid);
					obj.put("photo", photoidstr);
					obj.put("name", editsportnameTxt.getText().toString()
							.trim());
					obj.put("type", editsporttypeTxt.getText().toString()
							.trim());
					obj.put("start_date", editsporttime1Txt.getText()
							.toString().trim().replace(".", "-")+":00");
					obj.put("end_date", editsporttime2Txt.getText().toString()
							.trim().replace(".", "-")+":00");
					obj.put("address", editsportaddressTxt.getText()
							.toString().trim());
					obj.put("cost", editsportmoneyTxt.getText().toString()
							.trim());
					obj.put("member_max", editsportnumTxt.getText().toString()
							.trim());
					obj.put("contact_name", editsportpersonTxt.getText()
							.toString().trim());
					obj.put("phone", editsportphoneTxt.getText().toString()
							.trim());
					obj.put("subscribe", editsportdetailTxt.getText().toString()
							.trim());
					obj.put("need_check", isshen);
					String changesportstr = urlclient.postsendCookiesData(url, obj,EditSportActivity.this);
					if (changesportstr.equals("success")) {
						msg.what = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 1;
				}
				sendsportHandler.sendMessage(msg);
			}
		}.start();
	}

	/* button&&textview click event */
	private class backclick implements View.OnClickListener {
		/**
		 * Finishes without calling setResult, so the caller receives RESULT_CANCELED.
		 */
		@Override
		public void onClick(View v) {
			finish();
		}
	}

	/**
	 * Hides the keyboard and moves focus to the title bar so no EditText keeps it. It then opens a
	 * fresh picker that writes into editsporttime2Txt, seeded with the current time rather than
	 * the shown value.
	 */
	private class sporttime2click implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
			}
			editsporttitlebar.requestFocus();
			// Uses the same pattern that setData writes, so a picked value keeps the format
			// editsportData converts back.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd HH:mm");
			Date curDate = new Date(System.currentTimeMillis());
			datestr = formatter.format(curDate);
			if(datepop!=null){
				datepop.dismiss();
			}
			datepop = new DatePopupWindows(EditSportActivity.this,
					editsporttitlebar,datestr,editsporttime2Txt);
		}
	}

	/**
	 * Same flow for the start time, except editoutsportbtn is the view passed to DatePopupWindows
	 * and the picker writes into editsporttime1Txt.
	 */
	private class sporttime1click implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
			}
			editsporttitlebar.requestFocus();
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd HH:mm");
			Date curDate = new Date(System.currentTimeMillis());
			datestr = formatter.format(curDate);
			if(datepop!=null){
				datepop.dismiss();
			}
			datepop = new DatePopupWindows(EditSportActivity.this,
					editoutsportbtn,datestr,editsporttime1Txt);
		}
	}

	/**
	 * Checks, in order, the start time, the end time, getBigtwo on the two times, and the address.
	 * The first failure shows a single alert and nothing is sent.
	 */
	private class createsportclick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
			}
			editsporttitlebar.requestFocus();
			if (editsporttime1Txt.getText().toString().trim().equals("")) {
				if(alertpop!=null){
					alertpop.dismiss();
				}
				alertpop=new AlertWindow(EditSportActivity.this,editsporttitlebar,"请输入活动开始时间",false);
			}else if (editsporttime2Txt.getText().toString().trim()
					.equals("")) {

				if(alertpop!=null){
					alertpop.dismiss();
				}
				alertpop=new AlertWindow(EditSportActivity.this,editsporttitlebar,"请输入活动结束时间",false);
			}else if (!StaticData.getBigtwo(
					editsporttime1Txt.getText().toString().trim(),
					editsporttime2Txt.getText().toString().trim())) {

				if(alertpop!=null){
					alertpop.dismiss();
				}
				alertpop=new AlertWindow(EditSportActivity.this,editsporttitlebar,"开始时间需要小于等于结束时间",false);
			}else if (editsportaddressTxt.getText().toString().trim()
					.equals("")) {

				if(alertpop!=null){
					alertpop.dismiss();
				}
				alertpop=new AlertWindow(EditSportActivity.this,editsporttitlebar,"请输入活动地点",false);
			}else{
				// An empty or "0" member limit is replaced with "99999" in the view itself, before
				// the worker reads it.
				if(editsportnumTxt.getText().toString().trim().equals("")||editsportnumTxt.getText().toString().trim().equals("0")){
					editsportnumTxt.setText("99999");
				}
				editsportData(UrlVO.editsport_Url);
			}
		}
	}

	/**
	 * Requests status=0 for this sportid; changesportHandler handles the reply.
	 */
	private class editoutsportbtnclick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
			}
			editsporttitlebar.requestFocus();
			changesportstate(UrlVO.changesport_Url + "?id=" + sportid + "&status=0");
		}
	}

	// 返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the ACTION_DOWN of the back key finishes the screen, the same way as the title back
		// button, so no result is set.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Drops save replies still queued for sendsportHandler at the moment of pausing; replies
	 * posted after this are still delivered. changesportHandler's queue is not touched here.
	 */
	@Override
	protected void onPause() {
		sendsportHandler.removeCallbacksAndMessages(null);
		System.gc();
		super.onPause();
	}

	/**
	 * Removes queued save messages, detaches the title bar's children and then nulls every view
	 * field. A null editsporttitlebar is what makes both handlers return early on late replies.
	 */
	@Override
	protected void onDestroy() {
		sendsportHandler.removeCallbacksAndMessages(null);
		editsporttitlebar.removeAllViews();
		editsporttitlebar =null;
		editsportnamecontent =null;
		editsportnameTxt =null;
		editsporttypecontent =null;
		editsporttypeTxt =null;
		editsporttimecontent =null;
		editsporttime1Txt =null;
		editsporttime2Txt =null;
		editsportaddresscontent =null;
		editsportaddressTxt =null;
		editsportmoneycontent =null;
		editsportmoneyTxt =null;
		editsportnumcontent =null;
		editsportnumTxt =null;
		editsportphonecontent =null;
		editsportphoneTxt =null;
		editsportpersoncontent =null;
		editsportpersonTxt =null;
		editsportdetailcontent =null;
		editsportdetailTxt =null;
		editsportaddpic =null;
		editsportgroupcontent =null;
		editsportgroupTxt =null;
		editsportshencontent =null;
		editsporshenbtn =null;
		editsavesportbtn =null;
		editoutsportbtn =null;
		editsportaddpiccontent =null;
		// Swaps in the view_null layout so the old view tree is no longer the content view.
		setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();
	}
}
