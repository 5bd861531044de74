/*
 * Profile form with a required nickname, a signature, a sex chosen by two buttons, tags picked in
 * BiaoSelectActivity and an entrance year from a drop-down list. setData fills the form from the
 * stored preferences. Saving posts the form as JSON on a worker thread, and saveHandler handles
 * the result on the main thread. On success the same preference keys are written back and onsaved
 * opens HomeActivity. The save button is disabled while a request is in flight and enabled again
 * by the handler.
 */
package com.drarovan.xiakeschool;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarovan.adapterpackage.DownSelectAdapter;
import com.drarovan.staticPackage.AlertWindow;
import com.drarovan.staticPackage.MyApplication;
import com.drarovan.staticPackage.StaticData;
import com.drarovan.urlget.ErrorReport;
import com.drarovan.urlget.Json;
import com.drarovan.urlget.UrLClient;
import com.drarovan.urlget.UrlVO;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 完善资料：昵称（必填）、签名、性别、标签、入学年份
 * 保存成功后写入登录时用的那些pref，再进入主界面
 */
public class CompleteInfoActivity extends BaseActivity {
	private LayoutInflater inflater;
	private RelativeLayout titlebar, completeinfotitlebar;
	private TextView bartitleTxt;
	/**
	 * Protected so subclasses can reach it; here it is hidden and its click only finishes the
	 * activity.
	 */
	protected Button barleftbtn;
	private Button barrightbtn;
	private ImageView wifiimg;
	private EditText completenicknameTxt, completeunderwriteTxt;
	private Button completemanbtn, completewomanbtn, completesavebtn;
	private TextView completetagTxt, completeyearTxt;
	private ListView completeyearlist;
	/**
	 * The current selections. sex is "男", "女" or an empty string, tag is a comma-separated string,
	 * and enterschoolyear is a year as text.
	 */
	private String sex, tag, enterschoolyear;
	private ArrayList<String> yearlist = new ArrayList<String>();
	private UrLClient urlclient;
	private Json jsonGet = new Json();
	private AlertWindow alertpop;
	/**
	 * Request code for BiaoSelectActivity, checked again in onActivityResult.
	 */
	private static final int SELECT_TAG = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complete_info);
		MyApplication.getInstance().addActivity(this);
		inflater = LayoutInflater.from(this);
		setTitle();
		setUI();
		setData();
		barleftbtn.setOnClickListener(new backclick());
		completemanbtn.setOnClickListener(new sexclick());
		completewomanbtn.setOnClickListener(new sexclick());
		completetagTxt.setOnClickListener(new tagclick());
		completeyearTxt.setOnClickListener(new yearclick());
		completesavebtn.setOnClickListener(new saveclick());
	}

	private void setTitle() {
		titlebar = (RelativeLayout) inflater.inflate(R.layout.sport_title_bar, null);
		completeinfotitlebar = (RelativeLayout) findViewById(R.id.completeinfotitlebar);
		completeinfotitlebar.addView(titlebar);
		bartitleTxt = (TextView) titlebar.findViewById(R.id.bartitleTxt);
		barleftbtn = (Button) titlebar.findViewById(R.id.barleftbtn);
		barrightbtn = (Button) titlebar.findViewById(R.id.barrightbtn);
		wifiimg = (ImageView) titlebar.findViewById(R.id.wifiimg);
		barleftbtn.setBackgroundResource(R.drawable.back_btn);
		// 首次完善资料不能返回
		barleftbtn.setVisibility(View.INVISIBLE);
		barrightbtn.setVisibility(View.INVISIBLE);
		if (!StaticData.hasxiawifi) {
			wifiimg.setImageBitmap(StaticData.readBitMap(this, R.drawable.wifiimg));
		} else {
			wifiimg.setImageBitmap(StaticData.readBitMap(this, R.drawable.wifion));
		}
		StaticData.buttonnowscale(barleftbtn, 88, 120);
		StaticData.buttonnowscale(barrightbtn, 88, 130);
		StaticData.imageviewnowscale(wifiimg, 88, 45);
		StaticData.relativeLayoutnowscale(completeinfotitlebar, 88, 0);
		bartitleTxt.setText("完善资料");
	}

	private void setUI() {
		completenicknameTxt = (EditText) findViewById(R.id.completenicknameTxt);
		completeunderwriteTxt = (EditText) findViewById(R.id.completeunderwriteTxt);
		completemanbtn = (Button) findViewById(R.id.completemanbtn);
		completewomanbtn = (Button) findViewById(R.id.completewomanbtn);
		completetagTxt = (TextView) findViewById(R.id.completetagTxt);
		completeyearTxt = (TextView) findViewById(R.id.completeyearTxt);
		completeyearlist = (ListView) findViewById(R.id.completeyearlist);
		completesavebtn = (Button) findViewById(R.id.completesavebtn);
		StaticData.buttonnowscale(completemanbtn, 51, 161);
		StaticData.buttonnowscale(completewomanbtn, 51, 161);
		StaticData.buttonnowscale(completesavebtn, 76, 645);
	}

	/*
	 * 用已保存的资料填表
	 */
	private void setData() {
		completenicknameTxt.setText(pref("nickname"));
		completeunderwriteTxt.setText(pref("underwrite"));
		setsex(pref("sex"));
		tag = pref("tag");
		completetagTxt.setText(tag);
		enterschoolyear = pref("enterschoolyear");
		completeyearTxt.setText(enterschoolyear);
		int year = Calendar.getInstance().get(Calendar.YEAR);
		// Offers the current year and the nine years before it, newest first; for example, 2026
		// down to 2017.
		for (int i = 0; i < 10; i++) {
			yearlist.add(String.valueOf(year - i));
		}
	}

	private String pref(String key) {
		String value = UrlVO.getShareData(key, this);
		// A stored value of "false" is treated as having no saved value, so the field starts
		// empty.
		return value.equals("false") ? "" : value;
	}

	private void setsex(String str) {
		sex = str;
		// Only an exact "男" or "女" selects a button; any other value, such as an empty string,
		// leaves both unselected.
		completemanbtn.setBackgroundResource(sex.equals("男") ? R.drawable.biaoqianbtnselect : R.drawable.biaoqianbtn);
		completewomanbtn.setBackgroundResource(sex.equals("女") ? R.drawable.biaoqianbtnselect : R.drawable.biaoqianbtn);
	}

	private class sexclick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Any view other than the male button counts as female, so this listener must be
			// attached only to these two buttons.
			setsex(v == completemanbtn ? "男" : "女");
		}
	}

	private class tagclick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent i = new Intent(CompleteInfoActivity.this, BiaoSelectActivity.class);
			// The current tag string is passed along so the picker can start from the existing
			// selection.
			i.putExtra("biaoqian", tag);
			startActivityForResult(i, SELECT_TAG);
		}
	}

	/*
	 * 展开入学年份列表
	 */
	private class yearclick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// A new adapter is built on each open, passing the current year so the list can mark
			// the existing choice.
			completeyearlist.setAdapter(new DownSelectAdapter(CompleteInfoActivity.this, yearlist, enterschoolyear));
			completeyearlist.setVisibility(View.VISIBLE);
			completeyearlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// position indexes yearlist directly, which assumes the adapter shows its
					// entries in the same order.
					enterschoolyear = yearlist.get(position);
					completeyearTxt.setText(enterschoolyear);
					completeyearlist.setVisibility(View.GONE);
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 返回的标签为空表示没有重新选择
		if (requestCode == SELECT_TAG && resultCode == RESULT_OK && data != null
				&& !data.getStringExtra("biaoqian").equals("")) {
			tag = data.getStringExtra("biaoqian");
			completetagTxt.setText(tag);
		}
	}

	private class saveclick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (completenicknameTxt.getText().toString().trim().equals("")) {
				if (alertpop != null) {
					alertpop.dismiss();
				}
				alertpop = new AlertWindow(CompleteInfoActivity.this, completeinfotitlebar, "请输入昵称", false);
			} else {
				// Disabled to block a second submit while the request runs; saveHandler enables it
				// again when any result arrives.
				completesavebtn.setEnabled(false);
				saveinfo(UrlVO.completeinfo_Url);
			}
		}
	}

	private void saveinfo(final String url) {
		new Thread() {
			public void run() {
				Message msg = saveHandler.obtainMessage();
				try {
					urlclient = new UrLClient();
					JSONObject obj = new JSONObject();
					obj.put("nick_name", completenicknameTxt.getText().toString().trim());
					obj.put("under_write", completeunderwriteTxt.getText().toString().trim());
					obj.put("sex", sex);
					JSONArray tagarr = new JSONArray();
					// Blank pieces are skipped, so "a,,b" gives ["a","b"], and an empty tag string
					// gives an empty array.
					for (String item : tag.split(",")) {
						if (!item.equals("")) {
							tagarr.put(item);
						}
					}
					obj.put("tag", tagarr);
					obj.put("enter_school_year", enterschoolyear);
					// A normal return is always "success", so message 0 follows, and the body
					// decides the outcome.
					if (urlclient.postsendCookiesData(url, obj, CompleteInfoActivity.this).equals("success")) {
						msg.what = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 1;
				}
				saveHandler.sendMessage(msg);
			}
		}.start();
	}

	@SuppressLint("HandlerLeak")
	Handler saveHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Enabled again first, so that even the early return below leaves the button usable.
			completesavebtn.setEnabled(true);
			switch (msg.what) {
			case 0:
				String httpstr = urlclient.getInput();
				// An empty body ends handling without any message to the user.
				if (httpstr == null || httpstr.equals("")) {
					return;
				}
				if (jsonGet.getReturnValue(httpstr, "success").equals("1")) {
					// These are the keys setData reads, so opening the form again shows what was
					// just saved.
					UrlVO.saveShareData("nickname", completenicknameTxt.getText().toString().trim(), CompleteInfoActivity.this);
					UrlVO.saveShareData("underwrite", completeunderwriteTxt.getText().toString().trim(), CompleteInfoActivity.this);
					UrlVO.saveShareData("sex", sex, CompleteInfoActivity.this);
					UrlVO.saveShareData("tag", tag, CompleteInfoActivity.this);
					UrlVO.saveShareData("enterschoolyear", enterschoolyear, CompleteInfoActivity.this);
					onsaved();
				} else {
					if (alertpop != null) {
						alertpop.dismiss();
					}
					alertpop = new AlertWindow(CompleteInfoActivity.this, completeinfotitlebar,
							ErrorReport.ErrorReportStr(jsonGet.getReturnValue(httpstr, "code")), false);
				}
				break;
			case 1:
				Toast.makeText(CompleteInfoActivity.this, urlclient.wrongstr, Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/*
	 * 保存成功：进入主界面
	 */
	protected void onsaved() {
		// Opens the main screen and finishes this form, so Back does not return to it.
		Intent i = new Intent(CompleteInfoActivity.this, HomeActivity.class);
		startActivity(i);
		finish();
	}

	private class backclick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Clears pending results so saveHandler does not touch views after the activity is
		// destroyed.
		saveHandler.removeCallbacksAndMessages(null);
		completeinfotitlebar.removeAllViews();
		setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();
	}
}
