/*
 * Shows a month calendar under a weather panel. onCreate builds the title bar and sizes the views,
 * then a background thread fetches the weather and posts a result to getweatherHandler on the main
 * thread. The handler fills the weather texts and picks images from the reply, and each of its
 * branches calls initDate, so the calendar grid, the arrow listeners and the swipe detector exist
 * only once a reply has been handled. Arrow clicks and horizontal flings shift the static
 * jumpMonth offset, build a fresh GridView with a new CalendarAdapter and swap it into the
 * ViewFlipper, which holds one grid between moves. onPause drops an undelivered result and
 * onResume fetches again, while onDestroy clears messages and nulls the views that the handler
 * checks.
 */
package com.drarovan.xiakeschool;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.drarovan.adapterpackage.CalendarAdapter;
import com.drarovan.staticPackage.AlertWindow;
import com.drarovan.staticPackage.MyApplication;
import com.drarovan.staticPackage.StaticData;
import com.drarovan.urlget.ErrorReport;
import com.drarovan.urlget.Json;
import com.drarovan.urlget.UrLClient;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Deprecation warnings are suppressed for calls such as getDefaultDisplay and Display.getWidth in
 * addGridView.
 */
@SuppressWarnings("deprecation")
public class DateWeatherActivity extends BaseActivity implements OnClickListener {
	private ImageView prevMonth, nextMonth;
	private TextView currentMonth;
	
	private LayoutInflater inflater;		//定义LayoutInflater对象
	private RelativeLayout dateweathertitlebar;
	private RelativeLayout titlebar;		//定义title的relativeLayout
	private TextView bartitleTxt;			//定义title的标题名称textview
    private Button barleftbtn;				//定义title左边的按钮
    private Button barrightbtn;				//定义title右边的按钮
    private ImageView wifiimg;

	
	private LinearLayout datebackcontent,dateweekbackcontent,dateyearbackcontent; //定义日期背景
	private RelativeLayout weatherback;
	private LinearLayout weathercontent;
	private ImageView weatherstyleimg;
	private LinearLayout weathertxtback;
	private TextView weatherleftTxt,weatherleft1Txt,weatherrightTxt,weatherright1Txt;
	private ImageView weathercontentimg;

	private GestureDetector gestureDetector = null;
	private CalendarAdapter calV = null;
	private ViewFlipper flipper = null;
	private GridView gridView = null;
	/**
	 * Being static, both offsets outlive this activity and are not reset here, so a new instance
	 * opens at the month last shown rather than today's month.
	 */
	private static int jumpMonth = 0; // 每次滑动，增加或减去一个月,默认为0（即显示当前月）
	/**
	 * This value is only read here and passed unchanged to each CalendarAdapter along with
	 * jumpMonth.
	 */
	private static int jumpYear = 0; // 滑动跨越一年，则增加或者减少一年,默认为0(即当前年)
	/**
	 * Today's date as numbers, set in the constructor and handed to every CalendarAdapter together
	 * with the offsets.
	 */
	private int year_c = 0;
	private int month_c = 0;
	private int day_c = 0;
	private String currentDate = "";
	/**
	 * Never changed in this class, so both month moves insert the new grid at flipper index 1.
	 */
	private int gvFlag = 0; // 每次添加gridview到viewflipper中时给的标记
	
	//请求天气的网路连接类
	private UrLClient urlclient;
	//传递JSON的类
	private Json jsonGet = new Json();
	//天气弹出框
	private AlertWindow alertpop;

	/**
	 * Runs before onCreate. The yyyyMMdd string is cut at fixed offsets: characters 0–3 give the
	 * year, 4–5 the month, which parseInt turns into 1–12 by dropping the leading zero, and 6–7
	 * the day.
	 */
	public DateWeatherActivity() {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		currentDate = sdf.format(date); // 当期日期
		year_c = Integer.parseInt(currentDate.substring(0, 4));
		month_c = Integer.parseInt(currentDate.substring(4, 6));
		day_c = Integer.parseInt(currentDate.substring(6, 8));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_date_weather);
		MyApplication.getInstance().addActivity(DateWeatherActivity.this);
		inflater = LayoutInflater.from(DateWeatherActivity.this);
		setTitle();
		setUI();
		// barleftbtn is assigned inside setTitle, so this line must come after that call.
		barleftbtn.setOnClickListener(new backclick());
		// The calendar is not built here. initDate runs only once the handler gets a result, so
		// until then the arrows have no listeners and the flipper is empty.
		getweatherData();
	}
	
	/**
	 * 获取天气数据
	 */
	private void getweatherData(){
		// The request runs off the main thread. msg.what is set to 0 when getweather returns
		// "success" and to 1 when anything in the try throws, including a null return. The handler
		// reads the body and any error text back from urlclient.
		new Thread() {
			public void run() {
				Message msg = getweatherHandler.obtainMessage();
				try {
					// 新建网络服务
					urlclient = new UrLClient();
					// 设置提交数据，启动连接
					String getstr = urlclient.getweather(DateWeatherActivity.this);
					if (getstr.equals("success")) {
						// 获取数据成功标记
						msg.what = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 1;
				}
				// The message is sent on both the success and the exception path, so each request
				// ends in one handler call.
				getweatherHandler.sendMessage(msg); // 告诉主线程执行任务
			}
		}.start();
	}
	
	@SuppressLint("HandlerLeak")
	Handler getweatherHandler = new Handler() {
		public void handleMessage(Message msg) {
			// 页面已销毁（onDestroy清空了控件）时不再处理应答
			if (dateweathertitlebar == null) {
				return;
			}
			switch (msg.what) {
			case 0:
				// getInput returns the body that getweather stored. This relies on the worker
				// having assigned urlclient before it sent the message.
				String httpstr = urlclient.getInput();
				if (httpstr != null && !httpstr.equals("")) {
					// An errNum of "0" marks a good reply. retData is itself parsed again with
					// getReturnValue to get the single fields.
					if (jsonGet.getReturnValue(httpstr, "errNum")
							.equals("0")) {
						String weatherdata=jsonGet.getReturnValue(httpstr, "retData");
						// For example, l_tmp 12 and h_tmp 20 display as 温差：12℃~20℃.
						weatherleftTxt.setText("温差："+jsonGet.getReturnValue(weatherdata, "l_tmp")+"℃~"+jsonGet.getReturnValue(weatherdata, "h_tmp")+"℃");
						weatherleft1Txt.setText("温度："+jsonGet.getReturnValue(weatherdata, "temp")+"℃");
						weatherrightTxt.setText("风向："+jsonGet.getReturnValue(weatherdata, "WD"));
						weatherright1Txt.setText("风力："
								+ jsonGet.getReturnValue(weatherdata, "WS"));
						//天气分为晴，阴，多云，霾，雾，小雨，小雨转中雨，中雨，大雨，暴雨，大暴雨，特大暴雨，冻雨，大雨转暴雨，暴雨转大暴雨，大暴雨转特大暴雨，阵雨，雷阵雨，雨夹雪，雪，阵雪，小雪，大雪，暴雪，小雪转中雪，中雪转大雪，大雪转暴雪，浮尘，扬沙，沙尘暴，强沙尘暴，雾，霾不同的图片显示不同的太阳样式以及背景样式
						if(jsonGet.getReturnValue(weatherdata, "weather").equals("晴")){
							weatherstyleimg.setBackgroundResource(R.drawable.sunimg);
							weathercontentimg.setImageBitmap(StaticData.readBitMap(DateWeatherActivity.this, R.drawable.weatherimg));
						}else if(jsonGet.getReturnValue(weatherdata, "weather").equals("多云")
								||jsonGet.getReturnValue(weatherdata, "weather").equals("阴")){
							weatherstyleimg.setBackgroundResource(R.drawable.duoyunimg);
							weathercontentimg.setImageBitmap(StaticData.readBitMap(DateWeatherActivity.this, R.drawable.duoyunback));
						}else if(jsonGet.getReturnValue(weatherdata, "weather").equals("小雨")
								||jsonGet.getReturnValue(weatherdata, "weather").equals("小雨转中雨")){
							weatherstyleimg.setBackgroundResource(R.drawable.xiaoyuimg);
							weathercontentimg.setImageBitmap(StaticData.readBitMap(DateWeatherActivity.this, R.drawable.xiaoyuback));
						}else if(jsonGet.getReturnValue(weatherdata, "weather").equals("阵雨")
								||jsonGet.getReturnValue(weatherdata, "weather").equals("中雨")
								||jsonGet.getReturnValue(weatherdata, "weather").equals("大雨")
								||jsonGet.getReturnValue(weatherdata, "weather").equals("暴雨")
								||jsonGet.getReturnValue(weatherdata, "weather").equals("大暴雨")
								||jsonGet.getReturnValue(weatherdata, "weather").equals("特大暴雨")
								||jsonGet.getReturnValue(weatherdata, "weather").equals("冻雨")
								||jsonGet.getReturnValue(weatherdata, "weather").equals("中雨转大雨")
								||jsonGet.getReturnValue(weatherdata, "weather").equals("大雨转暴雨")
								||jsonGet.getReturnValue(weatherdata, "weather").equals("暴雨转大暴雨")
								||jsonGet.getReturnValue(weatherdata, "weather").equals("大暴雨转特大暴雨")){
							weatherstyleimg.setBackgroundResource(R.drawable.dayuimg);
							weathercontentimg.setImageBitmap(StaticData.readBitMap(DateWeatherActivity.this, R.drawable.dayuback));
						}else if(jsonGet.getReturnValue(weatherdata, "weather").equals("雷阵雨")
								||jsonGet.getReturnValue(weatherdata, "weather").equals("雷阵雨伴有冰雹")){
							weatherstyleimg.setBackgroundResource(R.drawable.leibaoimg);
							weathercontentimg.setImageBitmap(StaticData.readBitMap(DateWeatherActivity.this, R.drawable.leibaoback));
						}else if(jsonGet.getReturnValue(weatherdata, "weather").equals("沙尘暴")
								||jsonGet.getReturnValue(weatherdata, "weather").equals("强沙尘暴")){
							weatherstyleimg.setBackgroundResource(R.drawable.shachenbaoimg);
							weathercontentimg.setImageBitmap(StaticData.readBitMap(DateWeatherActivity.this, R.drawable.shachenbaoback));
						}else if(jsonGet.getReturnValue(weatherdata, "weather").equals("浮尘")
								||jsonGet.getReturnValue(weatherdata, "weather").equals("扬沙")
								||jsonGet.getReturnValue(weatherdata, "weather").equals("霾")){
							weatherstyleimg.setBackgroundResource(R.drawable.wumaiimg);
							weathercontentimg.setImageBitmap(StaticData.readBitMap(DateWeatherActivity.this, R.drawable.wumaiback));  
						}else if(jsonGet.getReturnValue(weatherdata, "weather").equals("雾")){
							weatherstyleimg.setBackgroundResource(R.drawable.wuimg);
							weathercontentimg.setImageBitmap(StaticData.readBitMap(DateWeatherActivity.this, R.drawable.wuback));
						}else{
							weatherstyleimg.setBackgroundResource(R.drawable.xueimg);
							weathercontentimg.setImageBitmap(StaticData.readBitMap(DateWeatherActivity.this, R.drawable.xueback));
						}
						
						// The calendar is built only after the weather views are filled.
						initDate();
					} else {
						// On an error reply the calendar is still built before the error popup
						// appears.
						initDate();
						// Only one popup is kept: an earlier one is dismissed before alertpop is
						// replaced.
						if (alertpop != null) {
							alertpop.dismiss();
						}
						// The popup is anchored to the title container and shows the text
						// ErrorReport gives for the reply's code field.
						alertpop = new AlertWindow(
								DateWeatherActivity.this,
								dateweathertitlebar,
								ErrorReport.ErrorReportStr(jsonGet.getReturnValue(
										httpstr, "code")), false);
					}
				} else {
					// 应答为空也要建好日历
					initDate();
				}
				break;
			case 1:
				// 获取失败
				Toast.makeText(DateWeatherActivity.this,
						urlclient.wrongstr, Toast.LENGTH_SHORT).show();
				// On failure the calendar is still built, so the page stays usable without
				// weather.
				initDate();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Closes the activity from the title bar's back button, as onKeyDown does for the hardware
	 * back key.
	 */
	private class backclick implements OnClickListener{

		@Override
		public void onClick(View v) {
			finish();
		}
		
	}
	
	/**
	 * Inflates the title bar layout into the dateweathertitlebar container. The container
	 * reference set here is also the flag that the weather handler checks after onDestroy nulls
	 * it.
	 */
	private void setTitle(){
	    titlebar = (RelativeLayout)inflater.inflate(R.layout.sport_title_bar, null);
	    dateweathertitlebar = (RelativeLayout)findViewById(R.id.dateweathertitlebar);
	    dateweathertitlebar.addView(titlebar);
	    
	    bartitleTxt = (TextView)titlebar.findViewById(R.id.bartitleTxt);
	    barleftbtn = (Button)titlebar.findViewById(R.id.barleftbtn);
	    barrightbtn = (Button)titlebar.findViewById(R.id.barrightbtn);
	    wifiimg = (ImageView)titlebar.findViewById(R.id.wifiimg);

	    barleftbtn.setBackgroundResource(R.drawable.back_btn);
	    // INVISIBLE hides the right button but keeps its space in the bar's layout.
	    barrightbtn.setVisibility(View.INVISIBLE);

	    // The icon reflects StaticData.hasxiawifi as it stands at creation and is not refreshed
	    // later in this class.
	    if (!StaticData.hasxiawifi) {
			wifiimg.setImageBitmap(StaticData.readBitMap(
                    DateWeatherActivity.this, R.drawable.wifiimg));
		} else {
			wifiimg.setImageBitmap(StaticData.readBitMap(
                    DateWeatherActivity.this, R.drawable.wifion));
		}

		// Each nowscale call sizes a view through StaticData from fixed numbers, as addGridView
		// does for the column width.
		StaticData.buttonnowscale(barleftbtn, 88, 120);
		StaticData.buttonnowscale(barrightbtn, 88, 106);
		StaticData.imageviewnowscale(wifiimg, 88, 45);
		StaticData.relativeLayoutnowscale(dateweathertitlebar, 88, 0);

		bartitleTxt.setText("日历");
	}
	
	/**
	 * Looks up and sizes the content views that the handler and initDate later use. onCreate calls
	 * it before getweatherData, so the views exist before any result arrives.
	 */
	private void setUI(){
		currentMonth = (TextView) findViewById(R.id.currentMonth);
		prevMonth = (ImageView) findViewById(R.id.prevMonth);
		nextMonth = (ImageView) findViewById(R.id.nextMonth);
		datebackcontent=(LinearLayout)findViewById(R.id.datebackcontent);
		dateweekbackcontent=(LinearLayout)findViewById(R.id.dateweekbackcontent);
		dateyearbackcontent=(LinearLayout)findViewById(R.id.dateyearbackcontent);
		weatherback=(RelativeLayout)findViewById(R.id.weatherback);
		weathercontent=(LinearLayout)findViewById(R.id.weathercontent);
		weatherstyleimg=(ImageView)findViewById(R.id.weatherstyleimg);
		
		weathertxtback=(LinearLayout)findViewById(R.id.weathertxtback);
		weatherleftTxt=(TextView)findViewById(R.id.weatherleftTxt);
		weatherrightTxt=(TextView)findViewById(R.id.weatherrightTxt);
		weatherleft1Txt=(TextView)findViewById(R.id.weatherleft1Txt);
		weatherright1Txt=(TextView)findViewById(R.id.weatherright1Txt);
		weathercontentimg=(ImageView)findViewById(R.id.weathercontentimg);
		
		StaticData.relativeLayoutnowscale(weatherback, 300, 0);
		StaticData.linearlayoutnowscale(weathercontent, 300, 0);
		StaticData.imageviewnowscale(weatherstyleimg, 138, 138);
		StaticData.linearlayoutnowscale(weathertxtback, 139, 520);
		
		StaticData.linearlayoutnowscale(datebackcontent, 702, 0);
		StaticData.linearlayoutnowscale(dateyearbackcontent, 88, 0);
		StaticData.linearlayoutnowscale(dateweekbackcontent, 114, 0);
		StaticData.imageviewnowscale(prevMonth, 90, 120);
		StaticData.imageviewnowscale(nextMonth, 90, 120);
	}

	/**
	 * 初始化日历并显示当前月份
	 */
	private void initDate() {
		setListener();
		gestureDetector = new GestureDetector(DateWeatherActivity.this,
				new MyGestureListener());
		flipper = (ViewFlipper) findViewById(R.id.flipper);
		// Without this, a second call would leave the old grid behind as an extra child.
		flipper.removeAllViews();
		calV = new CalendarAdapter(DateWeatherActivity.this, getResources(),
				jumpMonth, jumpYear, year_c, month_c, day_c);
		// addGridView replaces the gridView field, so the adapter must be set after it.
		addGridView();
		gridView.setAdapter(calV);
		flipper.addView(gridView, 0);
		addTextToTopTextView(currentMonth);
	}

	/**
	 * With gvFlag 0 the flipper goes from one child to two. The new grid is added at index 1,
	 * showNext animates to it, and the old grid at index 0 is removed, leaving the new grid as the
	 * only child.
	 */
	private void enterNextMonth(int gvFlag) {
		addGridView();
		jumpMonth++;
		calV = new CalendarAdapter(DateWeatherActivity.this,
				getResources(), jumpMonth, jumpYear,
				year_c, month_c, day_c);
		gridView.setAdapter(calV);
		addTextToTopTextView(currentMonth);
		flipper.addView(gridView, gvFlag + 1);
		flipper.setInAnimation(AnimationUtils.loadAnimation(DateWeatherActivity.this,
				R.anim.push_left_in));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(DateWeatherActivity.this,
				R.anim.push_left_out));
		flipper.showNext();
		flipper.removeViewAt(0);
	}

	/**
	 * The new grid is again added at index 1. showPrevious from index 0 wraps to the last child,
	 * which is that new grid, so the new month is shown before index 0 is removed.
	 */
	private void enterPrevMonth(int gvFlag) {
		addGridView();
		jumpMonth--;
		calV = new CalendarAdapter(DateWeatherActivity.this,
				getResources(), jumpMonth, jumpYear,
				year_c, month_c, day_c);
		gridView.setAdapter(calV);
		addTextToTopTextView(currentMonth);
		flipper.addView(gridView, gvFlag + 1);
		flipper.setInAnimation(AnimationUtils.loadAnimation(DateWeatherActivity.this,
				R.anim.push_right_in));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(DateWeatherActivity.this,
				R.anim.push_right_out));
		flipper.showPrevious();
		flipper.removeViewAt(0);
	}


	/**
	 * Reads the year and month from the adapter just built, so it must run after calV is replaced.
	 * The text has the form year年month月 followed by a tab.
	 */
	public void addTextToTopTextView(TextView view) {
		StringBuffer textDate = new StringBuffer();
		textDate.append(calV.getShowYear()).append("年").append(calV.getShowMonth()).append("月").append("\t");
		view.setText(textDate);
	}

	/**
	 * Builds a fresh grid each time and stores it in gridView. The callers attach the adapter and
	 * add the grid to the flipper.
	 */
	private void addGridView() {
		// 取得屏幕的宽度和高度
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		display.getWidth();
		display.getHeight();
		

		gridView = new GridView(DateWeatherActivity.this);
		gridView.setNumColumns(7);
		// The base width of 106 is scaled by StaticData.nowscale, so a scale of 0.5 gives 53 px
		// after the cast.
		gridView.setColumnWidth((int) (106.0f*StaticData.nowscale));

		// The transparent selector hides the press highlight on the day cells.
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setGravity(Gravity.CENTER_VERTICAL);
		gridView.setVerticalSpacing(1);
		gridView.setHorizontalSpacing(1);
		gridView.setOnTouchListener(new OnTouchListener() {
			// 将gridview中的触摸事件回传给gestureDetector
			public boolean onTouch(View v, MotionEvent event) {
				// Uses whatever detector initDate created last. The return value tells the grid
				// whether the detector consumed the event.
				return DateWeatherActivity.this.gestureDetector.onTouchEvent(event);
			}
		});
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});
		gridView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	// 设置上月和下月的点击监听
	private void setListener() {
		// Called from initDate, so the arrows do nothing until the first weather result is
		// handled.
		prevMonth.setOnClickListener(this);
		nextMonth.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both arrows go through the same month methods that a fling uses.
		switch (v.getId()) {
		case R.id.prevMonth: // 选择前一个月份
			// 滑向ViewFlipper的上一个View
			enterPrevMonth(gvFlag);
			break;
		case R.id.nextMonth: // 选择后一个月份
			// 滑向ViewFlipper的下一个View
			enterNextMonth(gvFlag);
			break;
		}
	}

	private class MyGestureListener extends SimpleOnGestureListener {
		// 参数解释：
		// e1：第1个ACTION_DOWN MotionEvent
		// e2：最后一个ACTION_MOVE MotionEvent
		// velocityX：X轴上的移动速度，像素/秒
		// velocityY：Y轴上的移动速度，像素/秒
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// A fling counts only when the horizontal travel exceeds 120 px. Moving from x 400 to
			// 250 gives 150 and goes to the next month, 250 to 400 gives -150 and goes back, and
			// shorter or vertical flings return false.
			if (e1.getX() - e2.getX() > 120) {
				// 向左滑动
				enterNextMonth(gvFlag);
				return true;
			} else if (e1.getX() - e2.getX() < -120) {
				// 向右滑动
				enterPrevMonth(gvFlag);
				return true;
			}
			return false;
		}
	}

	@Override
	protected void onPause() {
		// Drops a pending weather result while paused, so a reply arriving in the background
		// neither updates the views nor builds the calendar; onResume then asks again.
		weatherdropped = getweatherHandler.hasMessages(0) || getweatherHandler.hasMessages(1);
		getweatherHandler.removeCallbacksAndMessages(null);
		System.gc();
		super.onPause();
	}

	// 暂停时丢掉了天气应答
	private boolean weatherdropped;

	@Override
	protected void onResume() {
		super.onResume();
		// 丢掉的应答重新请求，日历才会建好
		if (weatherdropped) {
			// The flag is cleared first, so one dropped reply triggers exactly one new request.
			weatherdropped = false;
			getweatherData();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Pending weather messages are removed before the views are nulled.
		getweatherHandler.removeCallbacksAndMessages(null);
		dateweathertitlebar.removeAllViews();
		// A handler message that arrives after this returns early because of this null.
		dateweathertitlebar = null;
		currentMonth = null;
		prevMonth = null;
		nextMonth = null;
		datebackcontent = null;
		dateweekbackcontent = null;
		dateyearbackcontent = null;
		weatherback = null;
		weathercontent = null;
		weatherstyleimg = null;
		weathertxtback = null;
		weatherleftTxt = null;
		weatherrightTxt = null;
		weatherleft1Txt = null;
		weatherright1Txt = null;
		weathercontentimg = null;
		gridView = null;
		// Replacing the content view detaches the old layout from the window.
		setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the ACTION_DOWN of the back key is handled and consumed here. Other keys go to the
		// superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
