package com.drarovan.xiakeschool;

import android.annotation.SuppressLint;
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
import com.drarovan.staticPackage.SelectSportTypePopWindow;
import com.drarovan.staticPackage.StaticData;
import com.drarovan.urlget.ErrorReport;
import com.drarovan.urlget.Json;
import com.drarovan.urlget.UrLClient;
import com.drarovan.urlget.UrlVO;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 发起活动：与编辑活动相同的表单（没有id），发起人即活动的主人，成功后返回RESULT_OK
 */
public class CreateSportActivity extends BaseActivity {
	/* 页头标题部分 */
	private RelativeLayout createsporttitlebar;
	private LayoutInflater inflater;
	private RelativeLayout titlebar;
	private TextView bartitleTxt;
	private Button barleftbtn;
	private Button barrightbtn;
	private ImageView wifiimg;

	/* 页面UI部分 */
	private LinearLayout createsportnamecontent, createsporttypecontent, createsporttimecontent,
			createsportaddresscontent, createsportmoneycontent, createsportnumcontent, createsportphonecontent,
			createsportpersoncontent, createsportdetailcontent, createsportshencontent;
	private EditText createsportnameTxt, createsportaddressTxt, createsportmoneyTxt, createsportnumTxt,
			createsportphoneTxt, createsportpersonTxt, createsportdetailTxt;
	private TextView createsporttypeTxt, createsporttime1Txt, createsporttime2Txt;
	private Button createsporshenbtn, createsavesportbtn;
	/* popwindow */
	private AlertWindow alertpop;
	private DatePopupWindows datepop;
	private SelectSportTypePopWindow typepop;
	private Json jsonGet = new Json();
	private UrLClient urlclient;
	private boolean isshen;// 报名是否需要审核

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_sport);
		MyApplication.getInstance().addActivity(this);
		inflater = LayoutInflater.from(this);
		setTitle();
		setUI();
		barleftbtn.setOnClickListener(new backclick());
		createsporttypeTxt.setOnClickListener(new sporttypeclick());
		createsporttime1Txt.setOnClickListener(new sporttimeclick());
		createsporttime2Txt.setOnClickListener(new sporttimeclick());
		createsporshenbtn.setOnClickListener(new shenclick());
		createsavesportbtn.setOnClickListener(new createsportclick());
	}

	/* 页头标题部分 */
	private void setTitle() {
		titlebar = (RelativeLayout) inflater.inflate(R.layout.sport_title_bar, null);
		createsporttitlebar = (RelativeLayout) findViewById(R.id.createsporttitlebar);
		createsporttitlebar.addView(titlebar);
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
		StaticData.relativeLayoutnowscale(createsporttitlebar, 88, 0);

		bartitleTxt.setText("发起活动");
	}

	/* 获取页面UI部分 */
	private void setUI() {
		createsportnamecontent = (LinearLayout) findViewById(R.id.createsportnamecontent);
		createsportnameTxt = (EditText) findViewById(R.id.createsportnameTxt);
		createsporttypecontent = (LinearLayout) findViewById(R.id.createsporttypecontent);
		createsporttypeTxt = (TextView) findViewById(R.id.createsporttypeTxt);
		createsporttimecontent = (LinearLayout) findViewById(R.id.createsporttimecontent);
		createsporttime1Txt = (TextView) findViewById(R.id.createsporttime1Txt);
		createsporttime2Txt = (TextView) findViewById(R.id.createsporttime2Txt);
		createsportaddresscontent = (LinearLayout) findViewById(R.id.createsportaddresscontent);
		createsportaddressTxt = (EditText) findViewById(R.id.createsportaddressTxt);
		createsportmoneycontent = (LinearLayout) findViewById(R.id.createsportmoneycontent);
		createsportmoneyTxt = (EditText) findViewById(R.id.createsportmoneyTxt);
		createsportnumcontent = (LinearLayout) findViewById(R.id.createsportnumcontent);
		createsportnumTxt = (EditText) findViewById(R.id.createsportnumTxt);
		createsportphonecontent = (LinearLayout) findViewById(R.id.createsportphonecontent);
		createsportphoneTxt = (EditText) findViewById(R.id.createsportphoneTxt);
		createsportpersoncontent = (LinearLayout) findViewById(R.id.createsportpersoncontent);
		createsportpersonTxt = (EditText) findViewById(R.id.createsportpersonTxt);
		createsportdetailcontent = (LinearLayout) findViewById(R.id.createsportdetailcontent);
		createsportdetailTxt = (EditText) findViewById(R.id.createsportdetailTxt);
		createsportshencontent = (LinearLayout) findViewById(R.id.createsportshencontent);
		createsporshenbtn = (Button) findViewById(R.id.createsporshenbtn);
		createsavesportbtn = (Button) findViewById(R.id.createsavesportbtn);
		// 地点最多30字，描述最多60字
		InputFilter[] filters1 = { new CustomLengthFilter(30) };
		createsportaddressTxt.setFilters(filters1);
		InputFilter[] filters3 = { new CustomLengthFilter(60) };
		createsportdetailTxt.setFilters(filters3);

		LinearLayout[] rows = { createsportnamecontent, createsporttypecontent, createsporttimecontent,
				createsportaddresscontent, createsportmoneycontent, createsportnumcontent, createsportphonecontent,
				createsportpersoncontent, createsportshencontent };
		for (LinearLayout row : rows) {
			StaticData.linearlayoutnowscale(row, 82, 712);
		}
		StaticData.linearlayoutnowscale(createsportdetailcontent, 117, 712);
		StaticData.buttonnowscale(createsporshenbtn, 49, 88);
		StaticData.buttonnowscale(createsavesportbtn, 76, 645);
	}

	/* 发起活动的结果 */
	@SuppressLint("HandlerLeak")
	Handler createsportHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String httpstr = urlclient.getInput();
				if (httpstr != null && !httpstr.equals("")) {
					if (jsonGet.getReturnValue(httpstr, "success").equals("1")) {
						setResult(RESULT_OK);
						finish();
					} else {
						if (alertpop != null) {
							alertpop.dismiss();
						}
						alertpop = new AlertWindow(CreateSportActivity.this, createsporttitlebar,
								ErrorReport.ErrorReportStr(jsonGet.getReturnValue(httpstr, "code")), false);
					}
				}
				break;
			case 1:
				// 网络配置有问题
				Toast.makeText(CreateSportActivity.this, urlclient.wrongstr, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/* 提交表单，字段与编辑活动相同 */
	private void createsportData(final String url) {
		new Thread() {
			public void run() {
				Message msg = createsportHandler.obtainMessage();
				try {
					urlclient = new UrLClient();
					JSONObject obj = new JSONObject();
					obj.put("photo", "");
					obj.put("name", createsportnameTxt.getText().toString().trim());
					obj.put("type", createsporttypeTxt.getText().toString().trim());
					// 选择的时间“2016.5.8 14:30”提交为“2016-5-8 14:30:00”
					obj.put("start_date", createsporttime1Txt.getText().toString().trim().replace(".", "-") + ":00");
					obj.put("end_date", createsporttime2Txt.getText().toString().trim().replace(".", "-") + ":00");
					obj.put("address", createsportaddressTxt.getText().toString().trim());
					obj.put("cost", createsportmoneyTxt.getText().toString().trim());
					obj.put("member_max", createsportnumTxt.getText().toString().trim());
					obj.put("contact_name", createsportpersonTxt.getText().toString().trim());
					obj.put("phone", createsportphoneTxt.getText().toString().trim());
					obj.put("subscribe", createsportdetailTxt.getText().toString().trim());
					obj.put("need_check", isshen);
					if (urlclient.postsendCookiesData(url, obj, CreateSportActivity.this).equals("success")) {
						msg.what = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 1;
				}
				createsportHandler.sendMessage(msg);
			}
		}.start();
	}

	/* 收起键盘 */
	private void hidekeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		}
		createsporttitlebar.requestFocus();
	}

	/* button&&textview click event */
	private class backclick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
	}

	private class sporttypeclick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			hidekeyboard();
			if (typepop != null) {
				typepop.dismiss();
			}
			typepop = new SelectSportTypePopWindow(CreateSportActivity.this, createsporttitlebar, createsporttypeTxt);
		}
	}

	/* 开始、结束时间：时间选择框从现在开始，选好的时间写进点击的那一栏 */
	private class sporttimeclick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			hidekeyboard();
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd HH:mm");
			String datestr = formatter.format(new Date(System.currentTimeMillis()));
			if (datepop != null) {
				datepop.dismiss();
			}
			datepop = new DatePopupWindows(CreateSportActivity.this, createsporttitlebar, datestr, (TextView) v);
		}
	}

	private class shenclick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			isshen = !isshen;
			createsporshenbtn.setBackgroundResource(isshen ? R.drawable.onimg : R.drawable.offimg);
		}
	}

	private class createsportclick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			hidekeyboard();
			// 与编辑活动相同的检查，只提示第一项
			String message = "";
			if (createsporttime1Txt.getText().toString().trim().equals("")) {
				message = "请输入活动开始时间";
			} else if (createsporttime2Txt.getText().toString().trim().equals("")) {
				message = "请输入活动结束时间";
			} else if (!StaticData.getBigtwo(createsporttime1Txt.getText().toString().trim(),
					createsporttime2Txt.getText().toString().trim())) {
				message = "开始时间需要小于等于结束时间";
			} else if (createsportaddressTxt.getText().toString().trim().equals("")) {
				message = "请输入活动地点";
			}
			if (!message.equals("")) {
				if (alertpop != null) {
					alertpop.dismiss();
				}
				alertpop = new AlertWindow(CreateSportActivity.this, createsporttitlebar, message, false);
				return;
			}
			// 人数上限为空或0时不限（99999）
			if (createsportnumTxt.getText().toString().trim().equals("")
					|| createsportnumTxt.getText().toString().trim().equals("0")) {
				createsportnumTxt.setText("99999");
			}
			createsportData(UrlVO.createsport_Url);
		}
	}

	// 返回键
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
		createsportHandler.removeCallbacksAndMessages(null);
		System.gc();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		createsportHandler.removeCallbacksAndMessages(null);
		createsporttitlebar.removeAllViews();
		createsporttitlebar = null;
		setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();
	}
}
