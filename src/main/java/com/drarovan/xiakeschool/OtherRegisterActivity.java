/*
 * Runs a sign-up screen for temporary users by chaining several server requests. Each request runs
 * on its own worker thread, and its result returns to the UI thread through a matching Handler.
 * The code button opens an image-captcha popup; a confirmed captcha asks the server for a
 * verification code for the phone number and starts a 60-second resend countdown. The next button
 * checks the four inputs, then runs verify, register, login and profile fetch, each started only
 * from the previous handler's success branch. Every worker stores its client in the shared
 * urlclient field, and the notified handler reads the reply from there; a profile with identity
 * "temp" ends with a popup that opens a web login page.
 */
package com.drarovan.xiakeschool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.drarovan.staticPackage.AlertWindow;
import com.drarovan.staticPackage.MyApplication;
import com.drarovan.staticPackage.StaticData;
import com.drarovan.urlget.ErrorReport;
import com.drarovan.urlget.Json;
import com.drarovan.urlget.UrLClient;
import com.drarovan.urlget.UrlVO;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class OtherRegisterActivity extends BaseActivity {
	
	private RelativeLayout titlebar;
	private TextView bartitleTxt;
	private Button barleftbtn;
	private Button barrightbtn;
	/**
	 * Set in onCreate before setTitle, which uses it to inflate the shared title bar layout.
	 */
	private LayoutInflater inflater;
	//<--主布局-->
	private RelativeLayout otherregistertitlebar;
	private LinearLayout otherlogocontent;
	private ImageView otherlogo;
	private LinearLayout otherloginuserback;
	private LinearLayout otherloginphonewriteback;
	private ImageView otherloginphoneicon;
	private ImageView otherloginphoneline;
	private EditText otherloginphoneTxt;
	private LinearLayout otherlogincodeback;
	private LinearLayout otherlogincodewriteback;
	private ImageView otherlogincodeicon;
	private ImageView otherlogincodeline;
	private EditText otherlogincodeTxt;
	private Button otherlogincodebtn;
	private LinearLayout otherloginpwdback;
	private LinearLayout otherloginpwdwriteback;
	private ImageView otherloginpwdicon;
	private ImageView otherloginpwdline;
	private EditText otherloginpwdTxt;
	private LinearLayout otherloginschoolback;
	private LinearLayout otherloginschoolwriteback;
	private ImageView otherloginschoolicon;
	private ImageView otherlogincschoolline;
	private TextView otherloginschoolTxt;
	
	private Button otherloginnextbtn;
	//<--弹出框-->
	private CodePopWindow codepop;//图形验证码设置
	private Bitmap userIcon;
	/**
	 * Held so a new pay popup first dismisses any earlier one still showing.
	 */
	private PayPopWindow paypop;
	/**
	 * A single alert slot: every error path here dismisses the previous AlertWindow before
	 * creating a new one, so alerts never stack on top of each other.
	 */
	private AlertWindow alertpop;
	
	//<--数据解析-->
	private Json jsonGet=new Json();
	/**
	 * Replaced by each request thread before it sends. The handler that thread notifies then calls
	 * getInput on this field, so the reply read is the one from the most recently started request.
	 */
	private UrLClient urlclient;
	/**
	 * Image-captcha text, set by the captcha popup's confirm button just before gettokendata sends
	 * it as au_img_code.
	 */
	private String codestr;
	/**
	 * The resend countdown, kept so onDestroy can cancel it before its ticks reach views that are
	 * nulled there.
	 */
	private MyCount mc; 
	/**
	 * The data member of the profile reply, parsed again for identity and short_name.
	 */
	private String persondata;
	/**
	 * Receives the result of the verification-code request: what 0 means the worker finished
	 * without throwing, what 1 means it threw and urlclient.wrongstr is shown. getPicCode also
	 * posts its Runnables here just to get them onto the UI thread.
	 */
	@SuppressLint("HandlerLeak")
	Handler gettokenHandler = new Handler() {  
        public void handleMessage(Message msg) {    
            // 页面已销毁（onDestroy清空了控件）时不再处理应答
            if (otherregistertitlebar == null) {
                return;
            }
            switch (msg.what) {    
                case 0:
                	// obtainMessage starts with what 0, so a call that returned something other
                	// than "success" also lands in this case; a missing or empty body stops here
                	// with nothing shown.
                	String httpstr=urlclient.getInput();
            		if (httpstr==null || httpstr.equals("")) {
						return;
					}
            		// On success "1", runs a 60000 ms countdown with 1000 ms ticks and disables
            		// the button until MyCount.onFinish re-enables it. Any other value shows the
            		// text ErrorReport maps from the reply's code.
            		if (jsonGet.getReturnValue(httpstr, "success").equals("1")) {
            			mc = new MyCount(60000, 1000);  
                        mc.start();  
                        otherlogincodebtn.setClickable(false);
					}else {
						if (alertpop!=null) {
							alertpop.dismiss();
						}
						alertpop=new AlertWindow(OtherRegisterActivity.this, otherregistertitlebar, ErrorReport.ErrorReportStr(jsonGet.getReturnValue(httpstr, "code")), false);
					}
                    break;
				case 1:
					Toast.makeText(OtherRegisterActivity.this, urlclient.wrongstr, Toast.LENGTH_SHORT).show();
					break;	
            }    
            super.handleMessage(msg);    
        }    
    }; 
    
    /**
     * Result of checking the typed code. Only a success starts registration, so getregisterdata is
     * never called from here without a passed check.
     */
    @SuppressLint("HandlerLeak")  
	Handler checktokenHandler = new Handler() {  
        public void handleMessage(Message msg) {    
            // 页面已销毁（onDestroy清空了控件）时不再处理应答
            if (otherregistertitlebar == null) {
                return;
            }
            switch (msg.what) {    
                case 0:
                	String httpstr=urlclient.getInput();
            		if (httpstr==null || httpstr.equals("")) {
						return;
					}
            		if (jsonGet.getReturnValue(httpstr, "success").equals("1")) {
            			getregisterdata(UrlVO.register_Url);
					}else {
						if (alertpop!=null) {
							alertpop.dismiss();
						}
						alertpop=new AlertWindow(OtherRegisterActivity.this, otherregistertitlebar, ErrorReport.ErrorReportStr(jsonGet.getReturnValue(httpstr, "code")), false);
					}
                    break;
				case 1:
					Toast.makeText(OtherRegisterActivity.this, urlclient.wrongstr, Toast.LENGTH_SHORT).show();
					break;	
            }    
            super.handleMessage(msg);    
        }    
    }; 
  
    
	/**
	 * After registration succeeds, logs straight in with the same phone and password that are
	 * still in the fields.
	 */
	@SuppressLint("HandlerLeak")  
	Handler registerHandler = new Handler() {  
        public void handleMessage(Message msg) {    
            // 页面已销毁（onDestroy清空了控件）时不再处理应答
            if (otherregistertitlebar == null) {
                return;
            }
            switch (msg.what) {    
                case 0:
                	String httpstr=urlclient.getInput();
            		if (httpstr==null || httpstr.equals("")) {
						return;
					}
            		if (jsonGet.getReturnValue(httpstr, "success").equals("1")) {
            			Toast.makeText(OtherRegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
            			getlogindata(UrlVO.login_Url);
					}else {
						if (alertpop!=null) {
							alertpop.dismiss();
						}
						alertpop=new AlertWindow(OtherRegisterActivity.this, otherregistertitlebar, ErrorReport.ErrorReportStr(jsonGet.getReturnValue(httpstr, "code")), false);
					}
                    break;
				case 1:
					Toast.makeText(OtherRegisterActivity.this, urlclient.wrongstr, Toast.LENGTH_SHORT).show();
					break;	
            }    
            super.handleMessage(msg);    
        }    
    }; 
    
    
	/**
	 * Login result. On success, the account is saved and the profile is requested next.
	 */
	@SuppressLint("HandlerLeak")  
	Handler loginHandler = new Handler() {  
        public void handleMessage(Message msg) {    
            // 页面已销毁（onDestroy清空了控件）时不再处理应答
            if (otherregistertitlebar == null) {
                return;
            }
            switch (msg.what) {    
                case 0:
                	String httpstr=urlclient.getInput();
			    	if (httpstr==null || httpstr.equals("")) {
						return;
					}
			    	if (jsonGet.getReturnValue(httpstr, "success").equals("1")) {
			    		// The phone number is saved as account only after login succeeds, and it
			    		// is read from the field at reply time.
			    		UrlVO.saveShareData("account", otherloginphoneTxt.getText().toString(), OtherRegisterActivity.this);
			    		getpersondata(UrlVO.getpersondata_Url);
					}else {
						if (alertpop!=null) {
							alertpop.dismiss();
						}
						alertpop=new AlertWindow(OtherRegisterActivity.this, otherregistertitlebar, ErrorReport.ErrorReportStr(jsonGet.getReturnValue(httpstr, "code")), false);
					}
                    break;
				case 1:
					Toast.makeText(OtherRegisterActivity.this, urlclient.wrongstr, Toast.LENGTH_SHORT).show();
					break;	
            }    
            super.handleMessage(msg);    
        }    
    };
    
    
    /**
     * Profile result. It decides, from the identity value, whether the pay popup is shown.
     */
    @SuppressLint("HandlerLeak")  
	Handler getpersonHandler = new Handler() {  
        public void handleMessage(Message msg) {    
            // 页面已销毁（onDestroy清空了控件）时不再处理应答
            if (otherregistertitlebar == null) {
                return;
            }
            switch (msg.what) {    
                case 0:
			    	String httpstr=urlclient.getInput();
			    	if (httpstr==null || httpstr.equals("")) {
						return;
					}
			    	if (jsonGet.getReturnValue(httpstr, "success").equals("1")) {
			    		persondata=jsonGet.getReturnValue(httpstr, "data");
			    		// Identity is saved for every successful profile, but short_name only for
			    		// "temp". PayPopWindow later builds its page address from that saved
			    		// short_name, so this save must stay ahead of the popup.
			    		UrlVO.saveShareData("identity", jsonGet.getReturnValue(persondata, "identity"), OtherRegisterActivity.this);
			    		if (jsonGet.getReturnValue(persondata, "identity").equals("temp")) {
			    			UrlVO.saveShareData("shortname", jsonGet.getReturnValue(persondata, "short_name"), OtherRegisterActivity.this);
						}
			    		
			    		// Only temp users see the pay popup; other identities end here with
			    		// nothing more shown and the screen left open.
			    		if (jsonGet.getReturnValue(persondata, "identity").equals("temp")) {
			    			if (paypop!=null) {
								paypop.dismiss();
							}
			    			paypop=new PayPopWindow(OtherRegisterActivity.this, otherregistertitlebar);
						}
			    		
					}else {
						if (alertpop!=null) {
							alertpop.dismiss();
						}
						alertpop=new AlertWindow(OtherRegisterActivity.this, otherregistertitlebar, ErrorReport.ErrorReportStr(jsonGet.getReturnValue(httpstr, "code")), false);
					}
                    break;
				case 1:
					Toast.makeText(OtherRegisterActivity.this, urlclient.wrongstr, Toast.LENGTH_SHORT).show();
					break;	
            }    
            super.handleMessage(msg);    
        }    
    };


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_register);
		MyApplication.getInstance().addActivity(this);
		
		inflater=LayoutInflater.from(this);
        // Order matters: inflater is set above, and setTitle and setUI both assign the buttons and
        // text view that the listeners below are attached to.
        setTitle();//设置标题
        setUI();
        barleftbtn.setOnClickListener(new backclick());
        otherlogincodebtn.setOnClickListener(new otherlogincodeclick());
        otherloginnextbtn.setOnClickListener(new otherloginnextclick());
        otherloginschoolTxt.setOnClickListener(new otherloginschoolclick());
	}
	

	
    /**
     * Inflates the shared title bar into the otherregistertitlebar container. That container is
     * also the anchor for every popup and the liveness flag the handlers check.
     */
    private void setTitle(){
        titlebar=(RelativeLayout) inflater.inflate(R.layout.base_title_bar, null);
        otherregistertitlebar=(RelativeLayout) findViewById(R.id.otherregistertitlebar);
        otherregistertitlebar.addView(titlebar);
        
        bartitleTxt=(TextView) titlebar.findViewById(R.id.bartitleTxt);
        barleftbtn=(Button) titlebar.findViewById(R.id.barleftbtn);
        barrightbtn=(Button) titlebar.findViewById(R.id.barrightbtn);
        // The right button is hidden, so only the back button is used in this title bar.
        barrightbtn.setVisibility(View.GONE);
        
        StaticData.relativeLayoutnowscale(otherregistertitlebar, 88, 0);
        StaticData.buttonnowscale(barleftbtn, 88, 120);
        bartitleTxt.setText("临时用户注册");
    }
    
    private void setUI(){
    	otherlogocontent=(LinearLayout) findViewById(R.id.otherlogocontent);
    	otherlogo=(ImageView) findViewById(R.id.otherlogo);
    	otherloginuserback=(LinearLayout) findViewById(R.id.otherloginuserback);
    	otherloginphonewriteback=(LinearLayout) findViewById(R.id.otherloginphonewriteback);
    	otherloginphoneicon=(ImageView) findViewById(R.id.otherloginphoneicon);
    	otherloginphoneline=(ImageView) findViewById(R.id.otherloginphoneline);
    	otherloginphoneTxt=(EditText) findViewById(R.id.otherloginphoneTxt);
    	otherlogincodeback=(LinearLayout) findViewById(R.id.otherlogincodeback);
    	otherlogincodewriteback=(LinearLayout) findViewById(R.id.otherlogincodewriteback);
    	otherlogincodeicon=(ImageView) findViewById(R.id.otherlogincodeicon);
    	otherlogincodeline=(ImageView) findViewById(R.id.otherlogincodeline);
    	otherlogincodeTxt=(EditText) findViewById(R.id.otherlogincodeTxt);
    	otherlogincodebtn=(Button) findViewById(R.id.otherlogincodebtn);
    	otherloginpwdback=(LinearLayout) findViewById(R.id.otherloginpwdback);
    	otherloginpwdwriteback=(LinearLayout) findViewById(R.id.otherloginpwdwriteback);
    	otherloginpwdicon=(ImageView) findViewById(R.id.otherloginpwdicon);
    	otherloginpwdline=(ImageView) findViewById(R.id.otherloginpwdline);
    	otherloginpwdTxt=(EditText) findViewById(R.id.otherloginpwdTxt);
    	otherloginschoolback=(LinearLayout) findViewById(R.id.otherloginschoolback);
    	otherloginschoolwriteback=(LinearLayout) findViewById(R.id.otherloginschoolwriteback);
    	otherloginschoolicon=(ImageView) findViewById(R.id.otherloginschoolicon);
    	otherlogincschoolline=(ImageView) findViewById(R.id.otherlogincschoolline);
    	otherloginschoolTxt=(TextView) findViewById(R.id.otherloginschoolTxt);
    	otherloginnextbtn=(Button) findViewById(R.id.otherloginnextbtn);
    	
    	otherlogo.setImageBitmap(StaticData.readBitMap(this, R.drawable.otherloginicon));
    	
    	// StaticData helpers get fixed number pairs per view; the phone, code, password and school
    	// rows all share the same values so they line up.
    	StaticData.linearlayoutnowscale(otherlogocontent, 307, 0);
    	StaticData.imageviewnowscale(otherlogo, 192, 192);
    	StaticData.linearlayoutnowscale(otherloginuserback, 78, 653);
    	StaticData.linearlayoutnowscale(otherlogincodeback, 78, 653);
    	StaticData.linearlayoutnowscale(otherloginpwdback, 78, 653);
    	StaticData.linearlayoutnowscale(otherloginschoolback, 78, 653);
    	StaticData.linearlayoutnowscale(otherloginphonewriteback, 70, 653);
    	StaticData.linearlayoutnowscale(otherlogincodewriteback, 70, 653);
    	StaticData.linearlayoutnowscale(otherloginpwdwriteback, 70, 653);
    	StaticData.linearlayoutnowscale(otherloginschoolwriteback, 70, 653);
    	StaticData.imageviewnowscale(otherloginphoneicon, 38, 41);
    	StaticData.imageviewnowscale(otherlogincodeicon, 38, 41);
    	StaticData.imageviewnowscale(otherloginpwdicon, 38, 41);
    	StaticData.imageviewnowscale(otherloginschoolicon, 38, 41);
    	StaticData.imageviewnowscale(otherloginphoneline, 38, 2);
    	StaticData.imageviewnowscale(otherlogincodeline, 38, 2);
    	StaticData.imageviewnowscale(otherloginpwdline, 38, 2);
    	StaticData.imageviewnowscale(otherlogincschoolline, 38, 2);
    	StaticData.buttonnowscale(otherlogincodebtn, 61, 225);
    	StaticData.buttonnowscale(otherloginnextbtn, 76, 645);
    }
    
    /**
     * Worker thread that posts the phone number, goal "regist" and codestr, so codestr must be set
     * first. It always sends exactly one message to gettokenHandler.
     */
    private void gettokendata(final String url){
        new Thread() {
			@Override
			public void run() {
				Message msg = gettokenHandler.obtainMessage();
				try {
					urlclient=new UrLClient();
					JSONObject obj=new JSONObject();
					obj.put("mobile", otherloginphoneTxt.getText().toString().trim());
					obj.put("goal", "regist");
					obj.put("au_img_code", codestr);
					String httpsstr=urlclient.postsendCookiesData(url,obj,OtherRegisterActivity.this); 
					// Only the literal "success" return sets what 0; any exception, such as a JSON
					// or network error, sets what 1.
					if(httpsstr.equals("success")) 
						msg.what=0; 
				} catch (Exception e) {
					e.printStackTrace();
					msg.what=1;
				} 
				gettokenHandler.sendMessage(msg);
			}
		}.start(); 
	  }
    
    /**
     * Sends only the typed code, as au_code, to the check URL; the reply goes to
     * checktokenHandler.
     */
    private void getyanzhengdata(final String url){
        new Thread() {
			@Override
			public void run() {
				Message msg = checktokenHandler.obtainMessage();
				try {
					urlclient=new UrLClient();
					JSONObject obj=new JSONObject();
					obj.put("au_code", otherlogincodeTxt.getText().toString().trim());
					String httpsstr=urlclient.postsendCookiesData(url,obj,OtherRegisterActivity.this); 
					if(httpsstr.equals("success")) 
						msg.what=0; 
				} catch (Exception e) {
					e.printStackTrace();
					msg.what=1;
				} 
				checktokenHandler.sendMessage(msg);
			}
		}.start(); 
	  }
    
    /**
     * Sends the password and schoolidstr as _schoolfk. schoolidstr comes from onActivityResult and
     * stays "" if no school was ever picked.
     */
    private void getregisterdata(final String url){
        new Thread() {
			@Override
			public void run() {
				Message msg = registerHandler.obtainMessage();
				try {
					urlclient=new UrLClient();
					JSONObject obj=new JSONObject();
					obj.put("upassword", otherloginpwdTxt.getText().toString().trim());
					obj.put("_schoolfk", schoolidstr);
					String httpsstr=urlclient.postsendCookiesData(url,obj,OtherRegisterActivity.this); 
					if(httpsstr.equals("success")) 
						msg.what=0; 
				} catch (Exception e) {
					e.printStackTrace();
					msg.what=1;
				} 
				registerHandler.sendMessage(msg);
			}
		}.start(); 
	  }
    
    /**
     * Logs in with the phone as uname and the same password. It uses postCookiesData, whereas the
     * other POST requests in this screen use postsendCookiesData.
     */
    private void getlogindata(final String url){
        new Thread() {
			@Override
			public void run() {
				Message msg = loginHandler.obtainMessage();
				try {
					urlclient=new UrLClient();
					JSONObject obj=new JSONObject();
					obj.put("uname", otherloginphoneTxt.getText().toString().trim());
					obj.put("upassword", otherloginpwdTxt.getText().toString().trim());
					String httpsstr=urlclient.postCookiesData(url,obj,OtherRegisterActivity.this); 
					if(httpsstr.equals("success")) 
						msg.what=0; 
				} catch (Exception e) {
					e.printStackTrace();
					msg.what=1;
				} 
				loginHandler.sendMessage(msg);
			}
		}.start(); 
	  }
    
    /**
     * A GET request with no body, sent through getSendCookiesData; its reply is handled by
     * getpersonHandler.
     */
    private void getpersondata(final String url){
        new Thread() {
			@Override
			public void run() {
				Message msg = getpersonHandler.obtainMessage();
				try {
					urlclient=new UrLClient();
					String httpsstr=urlclient.getSendCookiesData(url,OtherRegisterActivity.this); 
					if(httpsstr.equals("success")) 
						msg.what=0; 
				} catch (Exception e) {
					e.printStackTrace();
					msg.what=1;
				} 
				getpersonHandler.sendMessage(msg);
			}
		}.start(); 
	  }
    
    /**
     * Chosen school id, sent at registration. It is set together with schoolstr and the visible
     * school text.
     */
    private String schoolidstr="";
    private String schoolstr="";
    
    /**
     * Request code 2 matches the school picker started in otherloginschoolclick. resultCode is not
     * checked, so any return that carries an Intent counts. A datastr of "  " trims to "" and
     * leaves the earlier choice and id unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if (requestCode==2 && data!=null) {
    		if (!data.getStringExtra("datastr").toString().trim().equals("")) {
    			otherloginschoolTxt.setText(data.getStringExtra("datastr").toString().trim());
        		schoolstr=data.getStringExtra("datastr").toString().trim();
        		schoolidstr=data.getStringExtra("dataid").toString().trim();
			}
    		
    	}
    	
    }
    
    
    
    private class backclick implements View.OnClickListener{

        @Override
        public void onClick(View v) {
        	OtherRegisterActivity.this.finish();
        }
    }
    
    
    private class otherlogincodeclick implements View.OnClickListener{

        @Override
        public void onClick(View v) {
        	// Hides the keyboard and moves focus to the title bar, so no input field keeps focus.
        	InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            }
            otherregistertitlebar.requestFocus();
            // The captcha popup opens only once a phone number is present, because gettokendata
            // reads the phone after the captcha is confirmed.
            if (otherloginphoneTxt.getText().toString().trim().equals("")) {
				if (alertpop!=null) {
					alertpop.dismiss();
				}
				alertpop=new AlertWindow(OtherRegisterActivity.this, otherregistertitlebar, "请输入手机号", false);
			}else {
				if (codepop!=null) {
					codepop.dismiss();
				}
				// Constructing CodePopWindow shows it at once and starts the first captcha
				// download.
				codepop=new CodePopWindow(OtherRegisterActivity.this, otherregistertitlebar);
			}
        }
    }
    
    
    /**
     * Opens CityAndSchoolActivity in "school" mode; its answer arrives in onActivityResult with
     * request code 2.
     */
    private class otherloginschoolclick implements View.OnClickListener{

        @Override
        public void onClick(View v) {
        	Intent i = new Intent(OtherRegisterActivity.this, CityAndSchoolActivity.class);
        	i.putExtra("type", "school");
            startActivityForResult(i, 2);
        }
    }
    
    
    private class otherloginnextclick implements View.OnClickListener{

        @Override
        public void onClick(View v) {
        	InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            }
            otherregistertitlebar.requestFocus();
            // Checks the fields in the order phone, code, password, school and reports only the
            // first empty one. For example, a blank code and a blank password show just the code
            // prompt.
            if (otherloginphoneTxt.getText().toString().trim().equals("")) {
				if (alertpop!=null) {
					alertpop.dismiss();
				}
				alertpop=new AlertWindow(OtherRegisterActivity.this, otherregistertitlebar, "请输入手机号", false);
			}else if (otherlogincodeTxt.getText().toString().trim().equals("")) {
				if (alertpop!=null) {
					alertpop.dismiss();
				}
				alertpop=new AlertWindow(OtherRegisterActivity.this, otherregistertitlebar, "请输入验证码", false);
			}else if (otherloginpwdTxt.getText().toString().trim().equals("")) {
				if (alertpop!=null) {
					alertpop.dismiss();
				}
				alertpop=new AlertWindow(OtherRegisterActivity.this, otherregistertitlebar, "请输入密码", false);
			}else if(otherloginschoolTxt.getText().toString().trim().equals("")){
				if (alertpop!=null) {
					alertpop.dismiss();
				}
				alertpop=new AlertWindow(OtherRegisterActivity.this, otherregistertitlebar, "请选择学校", false);
			}else {
				// All four fields are filled, so the chain starts: check code, then register,
				// login and fetch the profile.
				getyanzhengdata(UrlVO.checktoken_Url);
			}
        }
    }
 
	/**
	 * A back key press finishes the screen directly, the same as the title bar's back button.
	 */
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) { 
			//结束Activity&从栈中移除该Activity 
			finish(); 
			return true; 
		}    
		return super.onKeyDown(keyCode, event); 
	} 

	
	/**
	 * Drives the resend button. onTick shows whole seconds left, e.g. 45300 ms gives 45 with a
	 * grey background. onFinish restores the label, normal background and clickability that
	 * gettokenHandler took away.
	 */
	class MyCount extends CountDownTimer {    
        public MyCount(long millisInFuture, long countDownInterval) {    
            super(millisInFuture, countDownInterval);    
        } 
        @Override    
        public void onFinish() { 
        	otherlogincodebtn.setText("获取验证码");    
        	otherlogincodebtn.setBackgroundResource(R.drawable.getcode_btn);
        	otherlogincodebtn.setClickable(true);
        }    
        @Override    
        public void onTick(long millisUntilFinished) {    
        	otherlogincodebtn.setText(millisUntilFinished / 1000 +"s后获取");
        	otherlogincodebtn.setBackgroundResource(R.drawable.getcodebtngrey);
        }    
    } 
	
	
	/**
	 * Full-screen, focusable captcha dialog that shows itself from its constructor; touches
	 * outside it do not dismiss it.
	 */
	public class CodePopWindow extends PopupWindow {

		 
		private LinearLayout piccodeback;
		private EditText writecodeTxt;
		private SimpleDraweeView codepic;
		private LinearLayout poppaycontent;
		private TextView poppayTxt;
		private Button poppaysurebtn;
		private Button poppaycancelbtn;
		
	    public CodePopWindow(Context mContext, View parent) {
	        super(parent);
	 
	        View view = View.inflate(mContext, R.layout.getpiccode_pop_window, null);
	 
	        setWidth(LayoutParams.MATCH_PARENT);
	        setHeight(LayoutParams.MATCH_PARENT);
	        setFocusable(true);
	        setOutsideTouchable(false);
	        setContentView(view);
	        showAtLocation(parent, Gravity.TOP, 0, 0);
	        update();
	        
	        
	        piccodeback=(LinearLayout) view.findViewById(R.id.piccodeback);
	        writecodeTxt=(EditText) view.findViewById(R.id.writecodeTxt);
	        codepic=(SimpleDraweeView) view.findViewById(R.id.codepic);
	        poppaycontent=(LinearLayout) view.findViewById(R.id.poppaycontent);
	        poppayTxt=(TextView) view.findViewById(R.id.poppayTxt);
	        poppaysurebtn=(Button) view.findViewById(R.id.poppaysurebtn);
	        poppaycancelbtn=(Button) view.findViewById(R.id.poppaycancelbtn);
	        
	        
	        StaticData.linearlayoutnowscale(piccodeback, 80, 433);
	        StaticData.imageviewnowscale(codepic, 70, 120);
	        StaticData.linearlayoutnowscale(poppaycontent, 264, 584);
	        StaticData.buttonnowscale(poppaysurebtn, 66, 197);
	        StaticData.buttonnowscale(poppaycancelbtn, 66, 197);
	        // The first captcha is fetched as soon as the popup opens, and tapping the image
	        // fetches a fresh one.
	        getPicCode(UrlVO.Host_Url + "users/requestAuPic");
	        
	        codepic.setOnClickListener(new View.OnClickListener() {
	        	@Override
				public void onClick(View v) {
	        		getPicCode(UrlVO.Host_Url + "users/requestAuPic");
				}
				
			});
	        
	        poppaysurebtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The popup is dismissed before its input is checked, so an empty entry shows
					// a toast and the user must tap the code button again to reopen it.
					dismiss();
					if (writecodeTxt.getText().toString().trim().equals("")) {
						Toast.makeText(OtherRegisterActivity.this, "请输入图片验证码", Toast.LENGTH_SHORT).show();
					}else {
						codestr=writecodeTxt.getText().toString().trim();
						gettokendata(UrlVO.gettoken_Url);
					}
					
				}
			});
	        
	        poppaycancelbtn.setOnClickListener(new View.OnClickListener() {
	        	@Override
	        	public void onClick(View v) {
	        		dismiss();
	        	}
	        });
	    }
	    
	    /**
	     * Downloads the captcha with a 5 second read timeout, reads the whole body into memory in
	     * 1024-byte chunks, then decodes it as a bitmap.
	     */
	    private void getPicCode(final String path){  
	        // 在子线程下载，图片和提示交回主线程显示
	        new Thread() {
	            public void run() {
	                try {  
	                    URL url = new URL(path);  
	                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();  
	                    conn.setRequestMethod("GET");  
	                    conn.setReadTimeout(5 * 1000);  
	                    InputStream inStream = conn.getInputStream();  
	                    ByteArrayOutputStream outstream = new ByteArrayOutputStream();  
	            
	                    // When the response has a set-cookie header, it is saved as JSESSIONID
	                    // before the body is read.
	                    String cookie=conn.getHeaderField("set-cookie");
	                    if (cookie!=null && cookie.length()>0) {
	                        UrlVO.saveShareData("JSESSIONID", cookie,OtherRegisterActivity.this);
	                    }
	            
	            
	                    byte[] buffer = new byte[1024];  
	                    int len = 0;  
	                    while ((len = inStream.read(buffer)) != -1) {  
	                        outstream.write(buffer, 0, len);  
	                    }   
	                    outstream.close();  
	                    inStream.close();  
	            
	                    byte [] data = outstream.toByteArray();  
	                    // decodeByteArray returns null for bytes it cannot decode, and a null
	                    // bitmap simply clears the image.
	                    final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);  
	                    // Posted as a Runnable, so it bypasses handleMessage and its
	                    // destroyed-page check; the removeCallbacksAndMessages call on
	                    // gettokenHandler in onDestroy drops it only while it is still pending.
	                    gettokenHandler.post(new Runnable() {
	                        public void run() {
	                            codepic.setImageBitmap(bitmap);
	                        }
	                    });
	                } catch (Exception e) {  
	                    // Any failure, such as a timeout or a bad response, shows a toast instead
	                    // of an image.
	                    gettokenHandler.post(new Runnable() {
	                        public void run() {
	                            Toast.makeText(OtherRegisterActivity.this, "图片下载失败", Toast.LENGTH_SHORT).show();
	                        }
	                    });
	                }  
	            }
	        }.start();
	    }  
	}
	
	
	/**
	 * Full-screen dialog for temp users: confirm opens WebActivity on a page whose host is built
	 * from the saved shortname, and cancel only closes the dialog.
	 */
	public class PayPopWindow extends PopupWindow {

		 
			private LinearLayout poppaycontent;
			private TextView poppayTxt;
			private Button poppaysurebtn;
			private Button poppaycancelbtn;
			
		    public PayPopWindow(Context mContext, View parent) {
		        super(parent);
		 
		        View view = View.inflate(mContext, R.layout.pay_pop_window, null);
		 
		        setWidth(LayoutParams.MATCH_PARENT);
		        setHeight(LayoutParams.MATCH_PARENT);
		        setFocusable(true);
		        setOutsideTouchable(false);
		        setContentView(view);
		        showAtLocation(parent, Gravity.TOP, 0, 0);
		        update();
		        
		        
		        poppaycontent=(LinearLayout) view.findViewById(R.id.poppaycontent);
		        poppayTxt=(TextView) view.findViewById(R.id.poppayTxt);
		        poppaysurebtn=(Button) view.findViewById(R.id.poppaysurebtn);
		        poppaycancelbtn=(Button) view.findViewById(R.id.poppaycancelbtn);
		        
		        
		        StaticData.linearlayoutnowscale(poppaycontent, 264, 584);
		        StaticData.buttonnowscale(poppaysurebtn, 66, 197);
		        StaticData.buttonnowscale(poppaycancelbtn, 66, 197);
		        
		        poppaysurebtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dismiss();
						Intent i = new Intent(OtherRegisterActivity.this, WebActivity.class);
						// Reads the shortname that getpersonHandler saved just before this popup
						// was created.
						i.putExtra("url", "http://"+UrlVO.getShareData("shortname", OtherRegisterActivity.this)+".portal.example/weblt/login.jsp");
		                OtherRegisterActivity.this.startActivity(i);
					}
				});
		        
		        poppaycancelbtn.setOnClickListener(new View.OnClickListener() {
		        	@Override
		        	public void onClick(View v) {
		        		dismiss();
		        	}
		        });
		    }
		    
		    
		}
	
	
	

	 @Override
	protected void onDestroy() {
		 // Cancels the countdown first, because its ticks write to otherlogincodebtn, which is
		 // nulled below.
		 if (mc!=null) {
			 mc.cancel();
			 mc=null;
		 }
		 // Drops pending messages and Runnables for these three handlers. A reply that arrives
		 // later is caught by the handleMessage check on otherregistertitlebar, which is set to
		 // null just below.
		 registerHandler.removeCallbacksAndMessages(null);
		 checktokenHandler.removeCallbacksAndMessages(null);
		 gettokenHandler.removeCallbacksAndMessages(null);
		 
		 // Clearing the container also removes the inflated title bar, so its buttons are detached
		 // too.
		 otherregistertitlebar.removeAllViews();
		 otherregistertitlebar=null;
		 otherlogocontent=null;
		 otherlogo=null;
		 otherloginuserback=null;
		 otherloginphonewriteback=null;
		 otherloginphoneicon=null;
		 otherloginphoneline=null;
		 otherloginphoneTxt=null;
		 otherlogincodeback=null;
		 otherlogincodewriteback=null;
		 otherlogincodeicon=null;
		 otherlogincodeline=null;
		 otherlogincodeTxt=null;
		 otherlogincodebtn=null;
		 otherloginpwdback=null;
		 otherloginpwdwriteback=null;
		 otherloginpwdicon=null;
		 otherloginpwdline=null;
		 otherloginpwdTxt=null;
		 otherloginschoolback=null;
		 otherloginschoolwriteback=null;
		 otherloginschoolicon=null;
		 otherlogincschoolline=null;
		 otherloginschoolTxt=null;
		 otherloginnextbtn=null;
		 
		 setContentView(R.layout.view_null);
		 System.gc();
		super.onDestroy();
	}

}
