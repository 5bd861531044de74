/*
 * Runs the first step of a password reset: the user enters a phone number, solves an image captcha
 * in a popup, and the activity posts the phone, the purpose "forget" and the captcha answer to the
 * token URL. Network work runs on plain threads, and results come back to the main thread through
 * gettokenHandler. That handler either starts a 60-second countdown that locks the code button or
 * shows the server's error. The captcha download also stores the response's Set-Cookie header
 * under the key JSESSIONID. Once the phone and SMS code are filled in, both are handed to
 * ForgetPwdNextActivity.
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
import android.view.View.OnClickListener;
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

public class ForgetPwdActivity extends BaseActivity {
	
		/**
		 * Assigned in onCreate before setTitle runs, because setTitle uses it to inflate the
		 * shared title bar.
		 */
		private LayoutInflater inflater;
		
		//定义一条状态栏
		private RelativeLayout titlebar;
		private RelativeLayout forgettitlebar;
		private TextView bartitleTxt;
		private Button barleftbtn;
		private Button barrightbtn;
		
		//定义控件
		private LinearLayout forgetphoneback;
		private LinearLayout forgetphonewriteback;
		private ImageView forgetphoneicon;
		private ImageView forgetphoneline;
		private EditText forgetphoneTxt;
		private LinearLayout forgetcodeback;
		private LinearLayout forgetcodewriteback;
		private ImageView forgetcodeicon;
		private ImageView forgetcodeline;
		private EditText forgetcodeTxt;
		private Button forgetcodebtn;
		private Button forgetnextbtn;
		
		private Bitmap userIcon;
		/**
		 * Reads single fields out of the server reply text inside the handler.
		 */
		private Json jsonGet = new Json();
		/**
		 * Replaced by the worker thread on each token request; the handler later reads the reply
		 * (getInput) or the error text (wrongstr) from whichever instance was set last.
		 */
		private UrLClient urlclient;
		/**
		 * Captcha answer typed in the popup; it is set just before gettokendata starts, so the
		 * worker thread reads the current value.
		 */
		private String codestr;
		/**
		 * At most one alert is kept: each new alert dismisses the previous one first.
		 */
		private AlertWindow alertpop;
		/**
		 * The running countdown, or null; onDestroy cancels it before clearing the button it
		 * updates.
		 */
		private MyCount mc;
		/**
		 * Like alertpop, an earlier popup is dismissed before a new one is created.
		 */
		private CodePopWindow codepop;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_forget_pwd);
			//把当前Activity加入application当中
			MyApplication.getInstance().addActivity(this);
			inflater = LayoutInflater.from(this);
			// setTitle must run before the listeners below, because barleftbtn is only found
			// inside the inflated title bar; setUI likewise supplies the two other buttons.
			setTitle();
			setUI();
			barleftbtn.setOnClickListener(new backclick());
			forgetcodebtn.setOnClickListener(new forgetcodeclick());
			forgetnextbtn.setOnClickListener(new forgetnextclick());
		}
		
		//设置状态条
		private void setTitle() {
			//获取状态栏
			titlebar = (RelativeLayout)inflater.inflate(R.layout.base_title_bar, null);
			forgettitlebar = (RelativeLayout)findViewById(R.id.forgettitlebar);
			// The title bar is inflated without a parent and added here, so its views are looked
			// up on titlebar rather than on the activity.
			forgettitlebar.addView(titlebar);
			bartitleTxt = (TextView)titlebar.findViewById(R.id.bartitleTxt);
			barleftbtn = (Button)titlebar.findViewById(R.id.barleftbtn);
			barrightbtn = (Button)titlebar.findViewById(R.id.barrightbtn);
			// This screen has no right-side action.
			barrightbtn.setVisibility(View.GONE);
			//根据屏幕大小设置状态栏中控件的位置和大小
			StaticData.relativeLayoutnowscale(forgettitlebar, 88, 0);
			StaticData.buttonnowscale(barleftbtn, 88, 120);
			bartitleTxt.setText("忘记密码");
		}
		
		//创建控件并设置宽高
		private void setUI(){
			forgetphoneback = (LinearLayout)findViewById(R.id.forgetphoneback);
			forgetphonewriteback = (LinearLayout)findViewById(R.id.forgetphonewriteback);
			forgetphoneicon = (ImageView)findViewById(R.id.forgetphoneicon);
			forgetphoneline = (ImageView)findViewById(R.id.forgetphoneline);
			forgetphoneTxt = (EditText)findViewById(R.id.forgetphoneTxt);
			forgetcodeback = (LinearLayout)findViewById(R.id.forgetcodeback);
			forgetcodewriteback = (LinearLayout)findViewById(R.id.forgetcodewriteback);
			forgetcodeicon = (ImageView)findViewById(R.id.forgetcodeicon);
			forgetcodeline = (ImageView)findViewById(R.id.forgetcodeline);
			forgetcodeTxt = (EditText)findViewById(R.id.forgetcodeTxt);
			forgetcodebtn = (Button)findViewById(R.id.forgetcodebtn);
			forgetnextbtn = (Button)findViewById(R.id.forgetnextbtn);
			StaticData.linearlayoutnowscale(forgetphoneback, 78, 653);
			StaticData.linearlayoutnowscale(forgetcodeback, 78, 653);
			StaticData.linearlayoutnowscale(forgetphonewriteback, 70, 653);
			StaticData.linearlayoutnowscale(forgetcodewriteback, 70, 653);
			StaticData.imageviewnowscale(forgetphoneicon, 38, 41);
			StaticData.imageviewnowscale(forgetcodeicon, 38, 41);
			StaticData.imageviewnowscale(forgetphoneline, 38, 2);
			StaticData.imageviewnowscale(forgetcodeline, 38, 2);
			StaticData.buttonnowscale(forgetcodebtn, 61, 225);
			StaticData.buttonnowscale(forgetnextbtn, 76, 645);
		}

		//请求网络接口
		private void gettokendata(final String urlstr){
			// The request blocks, so it runs on its own thread; every path ends by sending msg to
			// gettokenHandler.
			new Thread(){
				public void run() {
					// Taken from the handler so that it is delivered there; its what field starts
					// at 0.
					Message msg = gettokenHandler.obtainMessage();
					try {
						urlclient = new UrLClient();
						JSONObject jsonobject = new JSONObject();
						//生成json的请求数据格式（此处是以Post和json方式做例子）
						jsonobject.put("mobile", forgetphoneTxt.getText().toString().trim());
						jsonobject.put("goal", "forget");
						jsonobject.put("au_img_code", codestr);
						//获取返回的字符串值，注意，若返回值为空，则失败
						String str = urlclient.postsendCookiesData(urlstr, jsonobject, ForgetPwdActivity.this);
						// If postsendCookiesData returns null, this call throws and the catch path
						// reports case 1.
						if (str.equals("success")) {
							msg.what = 0;
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Any exception becomes case 1, which shows urlclient.wrongstr in a toast.
						msg.what = 1;
					}
					gettokenHandler.sendMessage(msg);
				};
			}.start();
		}
		
		//请求网络并获取结果后在来更新UI（一般分为 更新成功和更新失败）
		@SuppressLint("HandlerLeak")
		Handler gettokenHandler = new Handler(){

			// Runs on the main thread, where the handler was created with the activity, so it may
			// touch views directly.
			@Override
			public void handleMessage(Message msg) {
				// 页面已销毁（onDestroy清空了控件）时不再处理应答
				if (forgettitlebar == null) {
					// onDestroy nulls forgettitlebar, so a reply that arrives after destruction is
					// dropped here instead of touching cleared views.
					return;
				}
				switch (msg.what) {
				case 0:
					//得到服务器返回的json数据后对数据进行处理
					String httpstr = urlclient.getInput();
					// A null or empty reply body does nothing: no countdown and no alert.
					if (httpstr != null && !httpstr.equals("")) {
						// A success field of "1" means the code was sent; any other value shows
						// the server's code field, translated by ErrorReport.ErrorReportStr.
						if (jsonGet.getReturnValue(httpstr, "success").equals("1")) {
							// 60000 ms in total with a tick every 1000 ms, so the button reads
							// 59s, 58s and so on before onFinish restores it.
							mc = new MyCount(60000, 1000);
							mc.start();
							// Stays unclickable until MyCount.onFinish re-enables it, so a second
							// code cannot be requested during the countdown.
							forgetcodebtn.setClickable(false);
						}else {
							if (alertpop != null) {
								alertpop.dismiss();
							}
							alertpop = new AlertWindow(ForgetPwdActivity.this, forgettitlebar, 
									ErrorReport.ErrorReportStr(jsonGet.getReturnValue(httpstr, "code")), false);
						}
					}
					break;
				case 1:
					Toast.makeText(ForgetPwdActivity.this, urlclient.wrongstr, Toast.LENGTH_SHORT).show();
					break;
				}
				super.handleMessage(msg);
			}
			
		};
		
		//后退按钮点击事件
		private class backclick implements OnClickListener{

			@Override
			public void onClick(View v) {
				// The back button closes this screen without confirmation.
				finish();
			}
			
		}
		
		//验证码按钮点击事件
		private class forgetcodeclick implements OnClickListener{

			/**
			 * Hides the keyboard and moves focus to the title bar, then either warns about a
			 * missing phone number or opens the captcha popup; the SMS request is only sent from
			 * that popup's confirm button.
			 */
			@SuppressLint("InflateParams")
			@Override
			public void onClick(View v) {
				//键盘的关闭
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
		        	imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		        }
				forgettitlebar.requestFocus();
				// Only emptiness is checked after trimming, so an input of "  " counts as empty
				// and any other text is accepted.
				if (forgetphoneTxt.getText().toString().trim().equals("")) {
					if (alertpop != null) {
						alertpop.dismiss();
					}
					alertpop = new AlertWindow(ForgetPwdActivity.this, forgettitlebar, "请输入手机号", false);
				}else {
					//弹出图形验证码的弹窗
					if (codepop != null) {
						codepop.dismiss();
					}
					// The constructor shows the popup itself and starts downloading the first
					// captcha image.
					codepop = new CodePopWindow(ForgetPwdActivity.this,
							forgettitlebar);
				}
			}
			
		}
		
		//下一步按钮点击事件
		private class forgetnextclick implements OnClickListener{

			/**
			 * Checks the phone first, then the SMS code, and reports only the first one missing;
			 * no server call is made here.
			 */
			@Override
			public void onClick(View v) {
				//键盘的关闭
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
		        	imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		        }
				forgettitlebar.requestFocus();
				if (forgetphoneTxt.getText().toString().trim().equals("")) {
					if (alertpop != null) {
						alertpop.dismiss();
					}
					alertpop = new AlertWindow(ForgetPwdActivity.this, forgettitlebar, "请输入手机号", false);
				}else if (forgetcodeTxt.getText().toString().trim().equals("")) {
					if (alertpop != null) {
						alertpop.dismiss();
					}
					alertpop = new AlertWindow(ForgetPwdActivity.this, forgettitlebar, "请输入验证码", false);
				}else {
					Intent intent = new Intent(ForgetPwdActivity.this, ForgetPwdNextActivity.class);
					// Trimmed values are passed under the keys "code" and "phone"; this activity
					// is not finished, so it stays beneath the next one.
					intent.putExtra("code", forgetcodeTxt.getText().toString().trim());
					intent.putExtra("phone", forgetphoneTxt.getText().toString().trim());
					startActivity(intent);
				}
			}
			
		}
		
		//设置类继承CountDownTimer
		class MyCount extends CountDownTimer{ 

		    /**
		     * Calls onTick every countDownInterval ms until millisInFuture ms have passed, then
		     * onFinish; both update forgetcodebtn, so that button must not be null while the timer
		     * runs.
		     */
		    public MyCount(long millisInFuture, long countDownInterval) { 
		                                //millisInFuture是要倒计时的时间,countDownInterval是隔多长时间执行一次
		    	super(millisInFuture,countDownInterval);

		    } 
		    /**
		     * Undoes the label, grey background and disabled state set by the request flow and
		     * onTick.
		     */
		    @Override 
		    public void onFinish() {//倒计时完成时调用此方法
		    	forgetcodebtn.setText("获取验证码");
		    	forgetcodebtn.setBackgroundResource(R.drawable.getcode_btn);
		    	forgetcodebtn.setClickable(true);
		    } 

		    /**
		     * Integer division drops the remainder; for example, 45300 ms left shows "45s后获取".
		     */
		    @Override 
		    public void onTick(long millisUntilFinished) {	//剩余时间
		    	//millisUntilFinished在timer中已经定义为long类型,将毫秒转换为秒
		    	forgetcodebtn.setText(millisUntilFinished / 1000L+"s后获取");
		    	forgetcodebtn.setBackgroundResource(R.drawable.getcodebtngrey);
		    } 

		}
		
		/**
		 * Full-screen captcha dialog: it shows a server image that can be reloaded by tapping, and
		 * on confirm stores the typed answer in codestr and triggers the SMS token request.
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

				// PopupWindow浮动下拉框布局
				View view = View.inflate(mContext,
						R.layout.getpiccode_pop_window, null);

				this.setWidth(LayoutParams.MATCH_PARENT);
				this.setHeight(LayoutParams.MATCH_PARENT);
				// Focusable so that the EditText inside can get the keyboard; outside touches
				// don't close it, so only the two buttons dismiss it.
				this.setFocusable(true);
				this.setOutsideTouchable(false);
				this.setContentView(view);
				// Shown during construction, so the popup is already visible when new returns.
				this.showAtLocation(parent, Gravity.TOP, 0, 0);
				this.update();
				
				piccodeback = (LinearLayout)view.findViewById(R.id.piccodeback);
				writecodeTxt = (EditText)view.findViewById(R.id.writecodeTxt);
				codepic = (SimpleDraweeView)view.findViewById(R.id.codepic);
				poppaycontent = (LinearLayout)view.findViewById(R.id.poppaycontent);
				poppayTxt = (TextView)view.findViewById(R.id.poppayTxt);
				poppaysurebtn = (Button)view.findViewById(R.id.poppaysurebtn);
				poppaycancelbtn = (Button)view.findViewById(R.id.poppaycancelbtn);
				StaticData.linearlayoutnowscale(piccodeback, 80, 433);
				StaticData.imageviewnowscale(codepic, 70, 120);
				StaticData.linearlayoutnowscale(poppaycontent, 264, 584);
				StaticData.buttonnowscale(poppaysurebtn, 66, 197);
				StaticData.buttonnowscale(poppaycancelbtn, 66, 197);
				
				// The first image is fetched as soon as the popup is built.
				getPicCode(UrlVO.Host_Url+"users/requestAuPic");
				
				// Tapping the image fetches a fresh one.
				codepic.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						getPicCode(UrlVO.Host_Url+"users/requestAuPic");
					}
				});
				
				poppaysurebtn.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The popup closes before validation, so after an empty answer the user
						// must reopen it with the code button.
						dismiss();
						if (writecodeTxt.getText().toString().trim().equals("")) {
							Toast.makeText(ForgetPwdActivity.this, "请输入图片验证码", Toast.LENGTH_SHORT).show();
						}else {
							codestr = writecodeTxt.getText().toString().trim();
							// gettokendata reads codestr on its worker thread, which is why
							// codestr is set first.
							gettokendata(UrlVO.gettoken_Url);
						}
					}
				});
				
				poppaycancelbtn.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});

			}
			
			//从网络获取图片
			private void getPicCode(final String path){
				//获取bm的值
				// 在子线程下载，图片和提示交回主线程显示
				new Thread() {
					// Reads the whole body into memory, decodes it, and posts either the bitmap or
					// a failure toast to the main thread through gettokenHandler.
					public void run() {
						try {
							URL pathurl = new URL(path);
							HttpURLConnection urlcon = (HttpURLConnection)pathurl.openConnection();
							urlcon.setRequestMethod("GET");	//必须大写
							// Sets a 5-second read timeout; the connect timeout keeps its default.
							urlcon.setReadTimeout(5*1000);
							InputStream inStream = urlcon.getInputStream();//通过输入流获得图片数据
					        ByteArrayOutputStream outstream = new ByteArrayOutputStream();//获得图片的二进制数据
					        // Only a non-empty Set-Cookie header is stored, via
					        // UrlVO.saveShareData under the key JSESSIONID; otherwise the stored
					        // value is left as it was.
					        String cookies = urlcon.getHeaderField("set-cookie");
					        if (cookies != null && cookies.length() > 0) {
								UrlVO.saveShareData("JSESSIONID", cookies, ForgetPwdActivity.this);
							}
					        // Copies the stream in 1024-byte chunks until read returns -1.
					        byte[] buffer = new byte[1024];
					        int len = 0;
					        while( (len=inStream.read(buffer)) != -1 ){
					            outstream.write(buffer, 0, len);
					        }
					        outstream.close();
					        inStream.close();
					        byte[] data = outstream.toByteArray();
							// decodeByteArray returns null when the bytes are not a decodable
							// image, and that null is what gets set on the view.
							final Bitmap bmscale = BitmapFactory.decodeByteArray(data, 0, data.length);//生成位图
							// Views may only be changed on the main thread, hence the post through
							// the handler.
							gettokenHandler.post(new Runnable() {
								public void run() {
									codepic.setImageBitmap(bmscale);
								}
							});
						} catch (Exception e) {
							// Any failure, such as a network error or timeout, shows a toast
							// instead of an image.
							gettokenHandler.post(new Runnable() {
								public void run() {
									Toast.makeText(ForgetPwdActivity.this, "图片下载失败", Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				}.start();
			}
		}

		//判断手机输入键盘回退键
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// A back key press closes the screen directly and reports the event as handled.
			if((keyCode==KeyEvent.KEYCODE_BACK)&&event.getAction()==KeyEvent.ACTION_DOWN){
				finish();//这里重写返回键    
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}

		@Override
		protected void onPause() {
			super.onPause();
			// Drops replies and image posts that are queued when the pause happens; messages sent
			// after this are still delivered.
			gettokenHandler.removeCallbacksAndMessages(null);
		}

		@Override
		protected void onDestroy() {
			// The timer is cancelled first because its callbacks use forgetcodebtn, which is
			// nulled below.
			if (mc != null) {
				mc.cancel();
				mc = null;
			}
			// Clears queued messages; for messages sent later, handleMessage checks
			// forgettitlebar.
			gettokenHandler.removeCallbacksAndMessages(null);
			//删除所有view
			forgettitlebar.removeAllViews();
			// A null forgettitlebar is the signal handleMessage uses to ignore late replies.
			forgettitlebar = null;
			forgetphoneback = null;
			forgetphonewriteback = null;
			forgetphoneicon = null;
			forgetphoneline = null;
			forgetphoneTxt = null;
			forgetcodeback = null;
			forgetcodewriteback = null;
			forgetcodeicon = null;
			forgetcodeline = null;
			forgetcodeTxt = null;
			forgetcodebtn = null;
			forgetnextbtn = null;
			//填充一个空布局
			setContentView(R.layout.view_null);
			//清空内存中数据
			System.gc();
			super.onDestroy();
		}
	
}
