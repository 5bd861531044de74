/*
 * Lets the user type feedback and send it to the server, under a scaled title bar whose right
 * button sends and whose left button or the back key closes the screen. The send listener hides
 * the keyboard and shows an alert for blank text; otherwise sendsuggest posts the trimmed text on
 * a new thread. The result goes to suggestHandler on the main thread, which reads the reply
 * through the UrLClient carried in the message. It then shows a success or error AlertWindow, or a
 * toast when the request threw. onDestroy clears pending messages and nulls the title bar, and the
 * handler checks for that before touching any view.
 */
package com.drarovan.xiakeschool;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarovan.staticPackage.AlertWindow;
import com.drarovan.staticPackage.MyApplication;
import com.drarovan.staticPackage.StaticData;
import com.drarovan.urlget.ErrorReport;
import com.drarovan.urlget.Json;
import com.drarovan.urlget.UrLClient;
import com.drarovan.urlget.UrlVO;

import org.json.JSONObject;

public class SuggestActivity extends BaseActivity {

	private RelativeLayout titlebar;
	private RelativeLayout suggesttitlebar;	
	private RelativeLayout suggestcontent;
	private TextView bartitleTxt;
	private Button barleftbtn;
	private Button barrightbtn;
	private ImageView wifiimg;
	private LayoutInflater inflater;
	private EditText suggestTxt;
	/**
	 * Only one alert is shown at a time: each new one dismisses the previous one first.
	 */
	private AlertWindow alertpop;
	private UrLClient urlclient;
	/**
	 * Reads single fields out of the server's JSON reply.
	 */
	private Json jsonGet = new Json();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requests the soft keyboard when the screen opens, so the text field can be typed into at
		// once.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		setContentView(R.layout.activity_suggest);
		MyApplication.getInstance().addActivity(this);		
		inflater=LayoutInflater.from(this); 
	    setTitle();
		setUI();

		barleftbtn.setOnClickListener(new backclick());	
		barrightbtn.setOnClickListener(new sendclick());	
	}
	private void setTitle(){

		titlebar=(RelativeLayout) inflater.inflate(R.layout.sport_title_bar, null);
		suggesttitlebar=(RelativeLayout)findViewById(R.id.suggesttitlebar);
		suggesttitlebar.addView(titlebar);
		bartitleTxt=(TextView)titlebar.findViewById(R.id.bartitleTxt);
		barleftbtn=(Button)titlebar.findViewById(R.id.barleftbtn);
		barrightbtn=(Button)titlebar.findViewById(R.id.barrightbtn);
		wifiimg=(ImageView)titlebar.findViewById(R.id.wifiimg);
		barleftbtn.setBackgroundResource(R.drawable.back_btn);
		barrightbtn.setBackgroundResource(R.drawable.send_btn);
		
		if (!StaticData.hasxiawifi) {
			wifiimg.setImageBitmap(StaticData.readBitMap(
					SuggestActivity.this, R.drawable.wifiimg));
		} else {
			wifiimg.setImageBitmap(StaticData.readBitMap(
					SuggestActivity.this, R.drawable.wifion));
		}
		StaticData.buttonnowscale(barleftbtn,88, 120);					
		StaticData.buttonnowscale(barrightbtn,88, 106);					
		StaticData.imageviewnowscale(wifiimg,88, 45);				
		StaticData.relativeLayoutnowscale(suggesttitlebar,88,0);		
		bartitleTxt.setText("意见反馈");
	}
	private void setUI(){
		suggestcontent=(RelativeLayout) findViewById(R.id.suggestcontent);
		suggestTxt=(EditText)findViewById(R.id.suggestTxt);
		// Scales the input area to 337 by 712 design units.
		StaticData.relativeLayoutnowscale(suggestcontent,337,712);	
	}
	
	private void sendsuggest(final String url) {
		new Thread() {
			@Override
			public void run() {
				// A message from obtainMessage starts with what 0. A reply other than "success"
				// therefore still reaches case 0 and is parsed there; only an exception sets 1.
				Message msg = suggestHandler.obtainMessage();					
					try {
						UrLClient urlclient = new UrLClient();
						// 这次请求的client随消息交给Handler，两次发送互不覆盖
						msg.obj = urlclient;
						
						JSONObject parpam = new JSONObject();
						// The request body is a JSON object with a single "content" field holding
						// the trimmed text, read here on the worker thread.
						parpam.put("content",suggestTxt.getText().toString().trim());
						
						// Posts with cookies through this client; only the returned string is
						// compared here, and the handler reads the reply body from the client
						// afterwards.
						String httpstr = urlclient.postsendCookiesData(url,
								parpam,SuggestActivity.this);
						if (httpstr.equals("success")) {
							msg.what = 0;
						}
					} catch (Exception e) {
						e.printStackTrace();
						msg.what = 1;
					}
					suggestHandler.sendMessage(msg);
			}
		}.start();
	}
	@SuppressLint("HandlerLeak")
	Handler suggestHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 页面已销毁（onDestroy清空了控件）时不再处理应答
			if (suggesttitlebar == null) {
				return;
			}
			UrLClient urlclient = (UrLClient) msg.obj;
			switch (msg.what) {
			case 0:
				// The response body is taken from the client of the send that posted this message.
				String httpstr = urlclient.getInput();
				if ((httpstr != null) && (!httpstr.equals(""))) {		
					// A "success" field of "1" means the feedback was accepted. Any other value is
					// turned into a message by ErrorReport from the reply's "code" field.
					if(jsonGet.getReturnValue(httpstr, "success").equals("1")){
						if (alertpop != null) {
							alertpop.dismiss();
						}
						alertpop = new AlertWindow(SuggestActivity.this, suggesttitlebar, "意见反馈成功", true);
					}else{
						if (alertpop != null) {
							alertpop.dismiss();
						}
						alertpop = new AlertWindow(SuggestActivity.this, suggesttitlebar, ErrorReport.ErrorReportStr(jsonGet.getReturnValue(httpstr, "code")), false);
					}
				}
				break;
			case 1:
				// The toast shows the wrongstr kept by the client whose request failed.
				Toast.makeText(SuggestActivity.this, urlclient.wrongstr, Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};
    private class backclick implements View.OnClickListener{
        @Override
        public void onClick(View v) {
        	SuggestActivity.this.finish();
        }
    }
    private class sendclick implements View.OnClickListener{
        @Override
        public void onClick(View v) {
        	InputMethodManager imm = (InputMethodManager) SuggestActivity.this
					.getSystemService(INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(SuggestActivity.this.getWindow()
						.getDecorView().getWindowToken(), 0);
			}
			// Moves focus off the text field after the keyboard is hidden.
			suggesttitlebar.requestFocus();
			// Blank or whitespace-only text is not sent; an alert asks for content instead.
			if (suggestTxt.getText().toString().trim().equals("")) {
				if (alertpop != null) {
					alertpop.dismiss();
				}
				alertpop = new AlertWindow(SuggestActivity.this, suggesttitlebar,
						"请输入意见内容", false);	
			}else{
	        	sendsuggest(UrlVO.suggest_Url);
			}
        }
    }
   @Override 
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
        // Back on key-down closes the screen directly; every other key goes to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
        	finish();
            handled = true;
        }else{
        	handled = super.onKeyDown(keyCode, event);
        }
        return handled;	

    }
    @Override
    protected void onDestroy(){
        // Drops any queued reply so handleMessage does not run after teardown. A reply posted
        // later is caught by the null check on suggesttitlebar.
        suggestHandler.removeCallbacksAndMessages(null);
    	suggesttitlebar.removeAllViews();
        suggesttitlebar=null;
        suggestcontent=null;
        suggestTxt=null;
		setContentView(R.layout.view_null);
		System.gc();
        super.onDestroy();
    }
}
