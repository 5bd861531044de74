/*
 * Edits a group's announcement: the group id and current text arrive as intent extras and fill a
 * length-limited edit box, and the send button posts both as JSON on a worker thread. The worker
 * reports back through sendgroupHandler on the main thread, which reads the response from the
 * shared urlclient. On success it finishes with RESULT_OK and the trimmed text; otherwise it shows
 * an error popup or toast. The title bar's back button and the hardware back key both finish with
 * RESULT_CANCELED.
 */
package com.drarovan.xiakeschool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarovan.staticPackage.AlertWindow;
import com.drarovan.staticPackage.CustomLengthFilter;
import com.drarovan.staticPackage.MyApplication;
import com.drarovan.staticPackage.StaticData;
import com.drarovan.urlget.ErrorReport;
import com.drarovan.urlget.Json;
import com.drarovan.urlget.UrLClient;
import com.drarovan.urlget.UrlVO;

import org.json.JSONObject;

/**
 * 修改群公告。
 */
public class EditGroupActivity extends BaseActivity {

    /**
     * Set in onCreate before setTitle, which needs it to inflate the title bar.
     */
    private LayoutInflater inflater;

    private RelativeLayout titlebar;
    private TextView bartitleTxt;
    private Button barleftbtn,barrightbtn;
    private ImageView wifiimg;

    /**
     * Replaced on every submission by the worker thread; the handler reads getInput and wrongstr
     * from whichever instance was created last.
     */
    private UrLClient urlclient;
    private Json jsonGet = new Json();

    private RelativeLayout editgroupcontent;
    private EditText editgroupTxt;

    /**
     * Both come from intent extras; groupid is sent unchanged as group_id and groupcontent only
     * pre-fills the edit box.
     */
    private String groupid,groupcontent;

    private RelativeLayout editgrouptitlebar;
    private AlertWindow alertpop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_group);
        MyApplication.getInstance().addActivity(EditGroupActivity.this);

        inflater = LayoutInflater.from(this);

        Intent i = getIntent();
        groupid = i.getStringExtra("groupid");
        groupcontent = i.getStringExtra("groupcontent");

        // setTitle must run before the listeners below, because it is what assigns barleftbtn and
        // barrightbtn.
        setTitle();
        setUI();

        barleftbtn.setOnClickListener(new backclick());
        barrightbtn.setOnClickListener(new sendclick());
    }

    private void setTitle() {
        titlebar=(RelativeLayout) inflater.inflate(R.layout.sport_title_bar, null);
        editgrouptitlebar=(RelativeLayout) findViewById(R.id.editgrouptitlebar);
        editgrouptitlebar.addView(titlebar);

        bartitleTxt=(TextView) titlebar.findViewById(R.id.bartitleTxt);
        barleftbtn=(Button) titlebar.findViewById(R.id.barleftbtn);
        barrightbtn=(Button) titlebar.findViewById(R.id.barrightbtn);
        wifiimg=(ImageView) titlebar.findViewById(R.id.wifiimg);

        barleftbtn.setBackgroundResource(R.drawable.back_btn);
        barrightbtn.setBackgroundResource(R.drawable.send_btn);

        // Chooses the title bar's wifi icon from the StaticData.hasxiawifi flag.
        if(!StaticData.hasxiawifi){
            wifiimg.setImageBitmap(StaticData.readBitMap(this, R.drawable.wifiimg));
        }else{
            wifiimg.setImageBitmap(StaticData.readBitMap(this, R.drawable.wifion));
        }

        StaticData.buttonnowscale(barleftbtn, 88, 120);
        StaticData.buttonnowscale(barrightbtn, 88, 106);
        StaticData.imageviewnowscale(wifiimg, 88, 45);
        StaticData.relativeLayoutnowscale(editgrouptitlebar, 88, 0);

        bartitleTxt.setText("修改群公告");

    }

    private void setUI() {
        editgroupcontent=(RelativeLayout) findViewById(R.id.editgroupcontent);
        editgroupTxt=(EditText) findViewById(R.id.editgroupTxt);
        StaticData.relativeLayoutnowscale(editgroupcontent,337,712);

        // Input length is limited through CustomLengthFilter with a limit of 60.
        InputFilter[] filters = {new CustomLengthFilter(60)};
        editgroupTxt.setFilters(filters);

        editgroupTxt.setText(groupcontent);
    }

    private class backclick implements OnClickListener{

        @Override
        public void onClick(View v) {

            Intent i = new Intent();
            // Same result as the hardware back key in onKeyDown, so both exits look identical to
            // the caller.
            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            setResult(Activity.RESULT_CANCELED, i);
            finish();
        }

    }

    private class sendclick implements OnClickListener{

        @Override
        public void onClick(View v) {
            //押提交时关闭键盘
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            }
            // Moves focus to the title bar container so the edit box no longer holds it once the
            // keyboard is hidden.
            editgrouptitlebar.requestFocus();

            // Whitespace-only input counts as empty: "   " trims to "", so the popup appears and
            // no request is sent.
            if(!editgroupTxt.getText().toString().trim().equals("")){
                editgroupData(UrlVO.editgroup_Url);
            }else{
                // Any earlier popup is dismissed first, so repeated taps do not stack windows.
                if(alertpop!=null){
                    alertpop.dismiss();
                }
                alertpop=new AlertWindow(EditGroupActivity.this,editgrouptitlebar, "请输入群公告",false);
            }
        }

    }

    /**
     * 提交修改后的群公告
     */
    private void editgroupData(final String url) {
        new Thread() {
            @Override
            public void run() {
                // obtainMessage starts with what 0, and only the catch block changes it to 1. A
                // result other than "success" therefore also reaches case 0.
                Message msg = sendgroupHandler.obtainMessage();
                try {
                    urlclient = new UrLClient();

                    //组装数据
                    JSONObject obj = new JSONObject();
                    obj.put("group_id", groupid);
                    // The trimmed text is sent, matching what the handler returns in the content
                    // extra.
                    obj.put("subscribe", editgroupTxt.getText().toString().trim());

                    String httpresult = urlclient.postsendCookiesData(url, obj, EditGroupActivity.this);
                    if (httpresult.equals("success")) {
                        msg.what = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = 1;
                }
                // A message is sent on every path, so the handler always runs once per submission.
                sendgroupHandler.sendMessage(msg);
            }
        }.start();
    }

    @SuppressLint("HandlerLeak")
    Handler sendgroupHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            String httpstr;
            switch (msg.what) {
                case 0:
                    // The response body is read from the urlclient that the worker just used.
                    httpstr = urlclient.getInput();
                    if(httpstr!=null&&!httpstr.equals("")){
                        // A success field equal to "1" counts as accepted; any other value falls
                        // through to the error popup.
                        if (jsonGet.getReturnValue(httpstr, "success").equals("1")) {
                            Intent i = new Intent();
                            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            setResult(Activity.RESULT_OK, i);
                            i.putExtra("content", editgroupTxt.getText().toString().trim());
                            finish();
                        } else {
                            if(alertpop!=null){
                                alertpop.dismiss();
                            }
                            // The response's code field is turned into a message by
                            // ErrorReport.ErrorReportStr.
                            alertpop=new AlertWindow(EditGroupActivity.this,editgrouptitlebar, ErrorReport
                                    .ErrorReportStr(jsonGet.getReturnValue(httpstr, "code")),false);
                        }
                    }else{
                        // A null or empty body ends handling silently, with no popup and no
                        // super.handleMessage call.
                        return;
                    }
                    break;
                case 1:
                    // Shows the text held in urlclient.wrongstr.
                    Toast.makeText(EditGroupActivity.this, urlclient.wrongstr, Toast.LENGTH_SHORT).show();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    //响应返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only ACTION_DOWN of the back key is handled here; every other key goes to the
        // superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getAction() == KeyEvent.ACTION_DOWN) {

            Intent i = new Intent();
            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            setResult(Activity.RESULT_CANCELED, i);
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending messages are dropped, so a reply that arrives after destruction cannot call
        // finish or open popups; the worker thread itself keeps running.
        sendgroupHandler.removeCallbacksAndMessages(null);
    }
}
