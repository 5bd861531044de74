/*
 * Second step of password recovery: the user sets a new password, and the screen then signs them
 * in. The finish button runs four background requests in a fixed chain: check the verification
 * code, set the new password, log in with the phone number, and fetch the profile. Each request
 * has its own Handler that reads the reply from the shared urlclient field and starts the next
 * step only when the reply's success field is "1". After the profile arrives, the user is logged
 * into the chat SDK and sent to the web login page, to profile completion or to the home screen.
 */
package com.drarovan.xiakeschool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.drarovan.chatpackage.DemoHXSDKHelper;
import com.drarovan.chatpackage.controller.HXSDKHelper;
import com.drarovan.chatpackage.db.UserDao;
import com.drarovan.chatpackage.domain.User;
import com.drarovan.staticPackage.AlertWindow;
import com.drarovan.staticPackage.MyApplication;
import com.drarovan.staticPackage.StaticData;
import com.drarovan.urlget.ErrorReport;
import com.drarovan.urlget.Json;
import com.drarovan.urlget.UrLClient;
import com.drarovan.urlget.UrlVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Receives "code" and "phone" as Intent extras from the previous screen; both are read once in
 * onCreate and used later in the request chain.
 */
public class ForgetPwdNextActivity  extends BaseActivity{


    private RelativeLayout titlebar;
    private Button barleftbtn,barrightbtn;
    private TextView bartitleTxt;
    /**
     * Container the shared title bar is added to. It also serves as the anchor for every
     * AlertWindow, and the Handlers treat it as an "activity still alive" flag because onDestroy
     * sets it to null.
     */
    private RelativeLayout forgetnexttitlebar;
    //定义layoutinflater
    private LayoutInflater inflater;
    //定义LinearLayout装密码、确认密码
    private LinearLayout  forgetnextpwdback,forgetnextpwdwriteback,forgetnextagainpwdback,forgetnextagainpwdwriteback;
    //定义ImageView 密码、确认密码图标与线条
    private ImageView forgetnextpwdicon,forgetnextpwdline,forgetnextagainpwdicon,forgetnextagainpwdline;
    //定义两次密码
    private EditText forgetnextpwdTxt,forgetnextagainpwdTxt;
    //定义button 完成按钮
    private Button    forgetnextfinishbtn;
    //上一界面的一些数据
    private String code,phone,persondata;
    //url
    private UrLClient urlclient;
    //解析json类
    private Json jsonGet = new Json();

    //  提示弹出对话框
    private AlertWindow alertpop;

    /**
     * Order matters here: setTitle and setUI assign barleftbtn and forgetnextfinishbtn, so they
     * must run before the two setOnClickListener calls, or those calls would hit null fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd_next);
        //添加到Activity栈中管理
        MyApplication.getInstance().addActivity(this);
        inflater = LayoutInflater.from(this);
        Intent i  = this.getIntent();
        // Either extra may be null if the caller did not supply it; neither value is checked here,
        // and both are sent to the server as they are.
        code = i.getStringExtra("code");
        phone = i.getStringExtra("phone");
        setTitle();
        setUI();
        barleftbtn.setOnClickListener(new backclick());
        forgetnextfinishbtn.setOnClickListener(new forgetnextclick());

    }

    /**
     * Back button in the title bar; it only closes this screen, so the previous activity in the
     * stack shows again.
     */
    private class backclick implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            ForgetPwdNextActivity.this.finish();

        }
    }

    /**
     * Inflates the reusable title bar layout with a null parent and attaches it by hand to the
     * placeholder, so ids such as bartitleTxt are found through titlebar, not through findViewById
     * on the activity.
     */
    private void setTitle(){
        titlebar = (RelativeLayout) inflater.inflate(R.layout.base_title_bar, null);
        forgetnexttitlebar  = (RelativeLayout) findViewById(R.id.forgetnexttitlebar);
        forgetnexttitlebar.addView(titlebar);
        bartitleTxt = (TextView) titlebar.findViewById(R.id.bartitleTxt);
        barleftbtn  = (Button) titlebar.findViewById(R.id.barleftbtn);
        barrightbtn = (Button)  titlebar.findViewById(R.id.barrightbtn);
        // This screen has no right-hand action, so the right button is removed from layout rather
        // than just hidden.
        barrightbtn.setVisibility(View.GONE);
        // Sizes are passed to StaticData's scaling helpers, not set in the layout XML; the height
        // and width arguments follow the same helpers used below in setUI.
        StaticData.relativeLayoutnowscale(forgetnexttitlebar, 88, 0);
        StaticData.buttonnowscale(barleftbtn, 88, 120);
        bartitleTxt.setText("忘记密码");
    }
    /**
     * Looks up the two password rows, their icons, divider lines and the finish button, then sizes
     * each one with the StaticData helpers. The view fields set here are the ones onDestroy
     * clears.
     */
    private void setUI(){
        forgetnextpwdback   = (LinearLayout) findViewById(R.id.forgetnextpwdback);
        forgetnextpwdwriteback = (LinearLayout) findViewById(R.id.forgetnextpwdwriteback);
        forgetnextpwdicon   = (ImageView) findViewById(R.id.forgetnextpwdicon);
        forgetnextpwdline   = (ImageView) findViewById(R.id.forgetnextpwdline);
        forgetnextpwdTxt    = (EditText) findViewById(R.id.forgetnextpwdTxt);
        forgetnextagainpwdback= (LinearLayout) findViewById(R.id.forgetnextagainpwdback);
        forgetnextagainpwdwriteback = (LinearLayout) findViewById(R.id.forgetnextagainpwdwriteback);
        forgetnextagainpwdicon    = (ImageView) findViewById(R.id.forgetnextagainpwdicon);
        forgetnextagainpwdline    = (ImageView) findViewById(R.id.forgetnextagainpwdline);
        forgetnextagainpwdTxt     = (EditText) findViewById(R.id.forgetnextagainpwdTxt);
        forgetnextfinishbtn       = (Button) findViewById(R.id.forgetnextfinishbtn);
        StaticData.linearlayoutnowscale(forgetnextpwdback, 78, 653);
        StaticData.linearlayoutnowscale(forgetnextagainpwdback, 78, 653);
        StaticData.linearlayoutnowscale(forgetnextpwdwriteback, 70, 653);
        StaticData.linearlayoutnowscale(forgetnextagainpwdwriteback, 70, 653);
        StaticData.imageviewnowscale(forgetnextpwdicon, 38, 41);
        StaticData.imageviewnowscale(forgetnextagainpwdicon, 38, 41);
        StaticData.imageviewnowscale(forgetnextpwdline, 38, 2);
        StaticData.imageviewnowscale(forgetnextagainpwdline, 38, 2);
        StaticData.buttonnowscale(forgetnextfinishbtn, 76, 645);
    }


    /**
     * Checks the form in order: new password not empty, repeat not empty, then both equal. Only
     * the first failing rule is reported. All checks use trimmed text, so "abc " and "abc" count
     * as a match, and the trimmed value is the one sent later.
     */
    private class forgetnextclick implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            //隐藏软键盘
            InputMethodManager imm = (InputMethodManager)ForgetPwdNextActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(ForgetPwdNextActivity.this.getWindow().getDecorView().getWindowToken(), 0);
            }
            // Moves focus away from the password fields onto the title bar, so no EditText keeps
            // the cursor after the keyboard is hidden.
            forgetnexttitlebar.requestFocus();
            //设置不能点击
            forgetnextfinishbtn.setEnabled(false);
            forgetnextfinishbtn.setClickable(false);
            if(forgetnextpwdTxt.getText().toString().trim().equals("")){
                // Only one AlertWindow is kept at a time: the previous one is dismissed before the
                // field is replaced, the same pattern used in every error branch below.
                if(alertpop!=null){
                    alertpop.dismiss();
                }
                alertpop = new AlertWindow(ForgetPwdNextActivity.this, forgetnexttitlebar, "请输入新密码", false);
                forgetnextfinishbtn.setEnabled(true);
                forgetnextfinishbtn.setClickable(true);
            }
            else if(forgetnextagainpwdTxt.getText().toString().trim().equals("")){
                if(alertpop!=null){
                    alertpop.dismiss();
                }
                alertpop = new AlertWindow(ForgetPwdNextActivity.this, forgetnexttitlebar, "请重复输入新密码", false);
                forgetnextfinishbtn.setEnabled(true);
                forgetnextfinishbtn.setClickable(true);
            }
            else if(!forgetnextagainpwdTxt.getText().toString().trim().equals(forgetnextpwdTxt.getText().toString().trim()) ){
                if(alertpop!=null){
                    alertpop.dismiss();
                }
                alertpop = new AlertWindow(ForgetPwdNextActivity.this, forgetnexttitlebar, "两次密码输入不一致", false);
                forgetnextfinishbtn.setEnabled(true);
                forgetnextfinishbtn.setClickable(true);
            }
            else{
                // All three checks passed, so the chain starts with the verification code check.
                // The later password, login and profile requests are started only from the
                // Handlers.
                getyanzhengdata(UrlVO.checktoken_Url);
            }

        }
    }

    /*
     * 校验手机验证码
     * */
    private void getyanzhengdata(final String url){
        // Network work runs on a plain background Thread, and the result is handed back through
        // checktokenHandler. msg.what is 0 on the "success" path and 1 when any exception is
        // thrown, including a failed JSONObject.put or a null return from the client.
        new Thread(){
            public void run(){

                Message msg = checktokenHandler.obtainMessage();
                try {
                    // A new UrLClient is stored in the shared field, not a local variable, because
                    // checktokenHandler later reads the response body from urlclient.getInput().
                    urlclient = new UrLClient();
                    JSONObject obj = new JSONObject();
                    // Only the verification code is posted under the key "au_code"; the phone
                    // number is not part of this request.
                    obj.put("au_code", code);
                    String str       = urlclient.postsendCookiesData(url, obj, ForgetPwdNextActivity.this);
                    if(str.equals("success")){
                        msg.what=0;
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    msg.what=1;
                }
                checktokenHandler.sendMessage(msg);

            }
        }.start();
    }
    /**
     * Runs on the thread that created it, which is the main thread since it is built during
     * activity construction, so it may touch views directly.
     */
    @SuppressLint("HandlerLeak")
    Handler checktokenHandler=new Handler(){
        public void handleMessage(android.os.Message msg) {
            // 页面已销毁（onDestroy清空了控件）时不再处理应答
            if (forgetnexttitlebar == null) {
                return;
            }
            switch(msg.what){
                case 0:
                    // Reads the body kept by the UrLClient created in getyanzhengdata. An empty or
                    // null body is treated as a silent failure: the button comes back on, but no
                    // message is shown.
                    String httpstr = urlclient.getInput();
                    if(httpstr!=null&&!httpstr.equals(""))
                    {
                        // A reply whose "success" field is "1" moves the chain on to the password
                        // change. Any other value is turned into text by mapping the reply's
                        // "code" through ErrorReport.ErrorReportStr and shown in an AlertWindow.
                        if(jsonGet.getReturnValue(httpstr, "success").equals("1")){
                            getForgetPwd(UrlVO.forget_Url);
                        }else{
                            forgetnextfinishbtn.setEnabled(true);
                            forgetnextfinishbtn.setClickable(true);
                            //提示错误窗口
                            if(alertpop!=null){
                                alertpop.dismiss();
                            }
                            alertpop = new AlertWindow(ForgetPwdNextActivity.this, forgetnexttitlebar, ErrorReport.ErrorReportStr(jsonGet.getReturnValue(httpstr, "code")), false);
                        }
                    }
                    else
                    {
                        forgetnextfinishbtn.setEnabled(true);
                        forgetnextfinishbtn.setClickable(true);
                        return;
                    }
                    break;
                case 1:
                    forgetnextfinishbtn.setEnabled(true);
                    forgetnextfinishbtn.setClickable(true);
                    // Request failed with an exception; the client's wrongstr text is shown as a
                    // short Toast.
                    Toast.makeText( ForgetPwdNextActivity.this, urlclient.wrongstr, Toast.LENGTH_SHORT).show();
                    break;
            }

            super.handleMessage(msg);
        }
    };

    /*
     * 忘记密码修改密码
     * */
    private void getForgetPwd(final String url){
        // Same thread-and-Handler pattern as getyanzhengdata. It posts the trimmed new password
        // under "upassword" and reports to forgetpwdHandler.
        new Thread(){
            public void run(){

                Message msg = forgetpwdHandler.obtainMessage();
                try {
                    urlclient = new UrLClient();
                    JSONObject obj = new JSONObject();
                    // The EditText is read from the background thread at send time, so the value
                    // sent is whatever the field holds when the thread runs.
                    obj.put("upassword", forgetnextpwdTxt.getText().toString().trim());
                    String str       = urlclient.postsendCookiesData(url, obj, ForgetPwdNextActivity.this);
                    if(str.equals("success")){
                        msg.what=0;
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    msg.what=1;
                }
                forgetpwdHandler.sendMessage(msg);

            }
        }.start();
    }
    /**
     * Follows the same reply handling as checktokenHandler; on success it shows a "changed" Toast
     * and starts the automatic login.
     */
    @SuppressLint("HandlerLeak")
    Handler forgetpwdHandler=new Handler(){
        public void handleMessage(android.os.Message msg) {
            // 页面已销毁（onDestroy清空了控件）时不再处理应答
            if (forgetnexttitlebar == null) {
                return;
            }
            switch(msg.what){
                case 0:
                    String httpstr = urlclient.getInput();
                    if(httpstr!=null&&!httpstr.equals("")){
                        // A "success" value of "1" means the password is now changed on the
                        // server. The screen goes on to log in with the phone number and the new
                        // password, so the user does not have to type them again.
                        if(jsonGet.getReturnValue(httpstr, "success").equals("1")){
                            Toast.makeText(ForgetPwdNextActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                            //登陆
                            getlogindata(UrlVO.login_Url);
                        }
                        else{
                            forgetnextfinishbtn.setEnabled(true);
                            forgetnextfinishbtn.setClickable(true);
                            //提示错误窗口
                            if(alertpop!=null){
                                alertpop.dismiss();
                            }
                            alertpop = new AlertWindow(ForgetPwdNextActivity.this, forgetnexttitlebar, ErrorReport.ErrorReportStr(jsonGet.getReturnValue(httpstr, "code")), false);
                        }
                    }else{
                        forgetnextfinishbtn.setEnabled(true);
                        forgetnextfinishbtn.setClickable(true);
                        return;
                    }
                    break;
                case 1:
                    forgetnextfinishbtn.setEnabled(true);
                    forgetnextfinishbtn.setClickable(true);
                    Toast.makeText( ForgetPwdNextActivity.this, urlclient.wrongstr, Toast.LENGTH_SHORT).show();
                    break;
            }

            super.handleMessage(msg);
        }
    };
    /*
     * 登陆二次发送数据
     * */
    private void getlogindata(final String url){
        // Logs in with the phone number from the Intent as "uname" and the new trimmed password.
        // It uses postCookiesData, unlike the two earlier posts, and reports to loginHandler.
        new Thread(){
            public void run(){

                Message msg = loginHandler.obtainMessage();
                try {
                    urlclient = new UrLClient();
                    JSONObject obj = new JSONObject();
                    obj.put("uname", phone );
                    obj.put("upassword", forgetnextpwdTxt.getText().toString().trim());
                    String str       = urlclient.postCookiesData(url, obj, ForgetPwdNextActivity.this);
                    if(str.equals("success")){
                        msg.what=0;
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    msg.what=1;
                }
                loginHandler.sendMessage(msg);

            }
        }.start();
    }
    /**
     * On a successful login it stores the phone number as the "account" shared value, then fetches
     * the profile. Failures are handled the same way as in the earlier Handlers.
     */
    @SuppressLint("HandlerLeak")
    Handler loginHandler=new Handler(){
        public void handleMessage(android.os.Message msg) {
            // 页面已销毁（onDestroy清空了控件）时不再处理应答
            if (forgetnexttitlebar == null) {
                return;
            }
            switch(msg.what){
                case 0:
                    String httpstr = urlclient.getInput();
                    if(httpstr!=null&&!httpstr.equals(""))
                    {
                        if(jsonGet.getReturnValue(httpstr, "success").equals("1")){
                            // "account" is saved before the profile request, so it is stored even
                            // if that request later fails.
                            UrlVO.saveShareData("account",phone, ForgetPwdNextActivity.this);
                            getpersondata(UrlVO.getpersondata_Url);
                        }else{
                            forgetnextfinishbtn.setEnabled(true);
                            forgetnextfinishbtn.setClickable(true);
                            //提示错误窗口
                            if(alertpop!=null){
                                alertpop.dismiss();
                            }
                            alertpop = new AlertWindow(ForgetPwdNextActivity.this, forgetnexttitlebar, ErrorReport.ErrorReportStr(jsonGet.getReturnValue(httpstr, "code")), false);
                        }
                    }
                    else
                    {
                        forgetnextfinishbtn.setEnabled(true);
                        forgetnextfinishbtn.setClickable(true);
                        return;
                    }
                    break;
                case 1:
                    forgetnextfinishbtn.setEnabled(true);
                    forgetnextfinishbtn.setClickable(true);
                    Toast.makeText( ForgetPwdNextActivity.this, urlclient.wrongstr, Toast.LENGTH_SHORT).show();
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /*
     * 获取个人信息数据
     * */
    private void getpersondata(final String url){

        // Fetches the profile with a GET that carries the session cookies and no body; the result
        // goes to getpersonHandler.
        new Thread(){
            public void run(){

                Message msg = getpersonHandler.obtainMessage();
                try {
                    urlclient = new UrLClient();
                    String str       = urlclient.getSendCookiesData(url, ForgetPwdNextActivity.this);
                    if(str.equals("success")){
                        msg.what=0;
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    msg.what=1;
                }
                getpersonHandler.sendMessage(msg);

            }
        }.start();
    }
    /**
     * The last step of the chain. It stores the profile's "data" object and branches on its
     * "identity" field.
     */
    @SuppressLint("HandlerLeak")
    Handler getpersonHandler=new Handler(){
        public void handleMessage(android.os.Message msg) {
            // 页面已销毁（onDestroy清空了控件）时不再处理应答
            if (forgetnexttitlebar == null) {
                return;
            }
            switch(msg.what){
                case 0:
                    String httpstr = urlclient.getInput();
                    if(httpstr!=null&&!httpstr.equals("")){
                        if(jsonGet.getReturnValue(httpstr, "success").equals("1")){
                            //设置可以点击
                            forgetnextfinishbtn.setEnabled(true);
                            forgetnextfinishbtn.setClickable(true);
                            persondata = jsonGet.getReturnValue(httpstr, "data");
                            // For a "temp" identity, only the identity is saved and no chat login
                            // takes place. A WebActivity is opened instead, with a web address
                            // built from the profile's short_name field.
                            if(jsonGet.getReturnValue(persondata, "identity").equals("temp")){
                                UrlVO.saveShareData("identity", jsonGet.getReturnValue(persondata, "identity"), ForgetPwdNextActivity.this);
                                Intent i = new Intent(ForgetPwdNextActivity.this,WebActivity.class);
                                i.putExtra("url", "http://" + jsonGet.getReturnValue(persondata, "short_name") + ".schoolportal.example/weblt/login.jsp");
                                ForgetPwdNextActivity.this.startActivity(i);
                            }
                            else{

                                // For other identities, the profile fields are copied one by one
                                // into shared data, under the keys this app uses elsewhere.
                                // personid must be saved first, because the chat login below reads
                                // it back from shared data.
                                UrlVO.saveShareData("personid", jsonGet.getReturnValue(persondata, "id"), ForgetPwdNextActivity.this);
                                UrlVO.saveShareData("phone", jsonGet.getReturnValue(persondata, "phone"), ForgetPwdNextActivity.this);
                                UrlVO.saveShareData("photo",jsonGet.getReturnValue(persondata, "photo_id"), ForgetPwdNextActivity.this);
                                UrlVO.saveShareData("nickname",jsonGet.getReturnValue(persondata, "nick_name"), ForgetPwdNextActivity.this);
                                UrlVO.saveShareData("underwrite",jsonGet.getReturnValue(persondata, "under_write"), ForgetPwdNextActivity.this);
                                UrlVO.saveShareData("sex",jsonGet.getReturnValue(persondata, "sex"), ForgetPwdNextActivity.this);
                                UrlVO.saveShareData("email",jsonGet.getReturnValue(persondata, "e_mail"), ForgetPwdNextActivity.this);
                                UrlVO.saveShareData("identity",jsonGet.getReturnValue(persondata, "identity"), ForgetPwdNextActivity.this);
                                UrlVO.saveShareData("job",jsonGet.getReturnValue(persondata, "job"), ForgetPwdNextActivity.this);
                                // The "tag" array is joined with commas and no trailing comma; for
                                // example ["a","b","c"] becomes "a,b,c", and an empty array is
                                // stored as "".
                                ArrayList<String> biaoarr = new ArrayList<String>();
                                biaoarr = jsonGet.getJSONnokeytitle(biaoarr, persondata, "tag");
                                String biaostr ="";
                                for(int i=0;i<biaoarr.size();i++){
                                    if(biaoarr.size()-1 == i){
                                        biaostr = biaostr + biaoarr.get(i);
                                    }
                                    else{
                                        biaostr = biaostr + biaoarr.get(i)+",";
                                    }
                                }
                                UrlVO.saveShareData("tag", biaostr, ForgetPwdNextActivity.this);
                                UrlVO.saveShareData("friends",jsonGet.getReturnValue(persondata, "friends"), ForgetPwdNextActivity.this);
                                UrlVO.saveShareData("ispublic",jsonGet.getReturnValue(persondata, "is_public"), ForgetPwdNextActivity.this);
                                UrlVO.saveShareData("schoolid",jsonGet.getReturnValue(persondata, "school_id"), ForgetPwdNextActivity.this);
                                UrlVO.saveShareData("schoolname",jsonGet.getReturnValue(persondata, "school_name"), ForgetPwdNextActivity.this);
                                UrlVO.saveShareData("enterschoolyear",jsonGet.getReturnValue(persondata, "enter_school_year"), ForgetPwdNextActivity.this);
                                UrlVO.saveShareData("shortname",jsonGet.getReturnValue(persondata, "short_name"), ForgetPwdNextActivity.this);
                                UrlVO.saveShareData("city",jsonGet.getReturnValue(persondata, "city"), ForgetPwdNextActivity.this);
                                // Logs into the chat SDK using the saved personid as the user name
                                // and the new password. The outcome is delivered through the
                                // EMCallBack methods, not through this Handler.
                                EMChatManager.getInstance().login(UrlVO.getShareData("personid", ForgetPwdNextActivity.this), forgetnextpwdTxt.getText().toString().trim(), new EMCallBack() {
                                    @Override
                                    public void onSuccess() {

                                        // The chat credentials are stored on the application
                                        // object so other screens can reuse them.
                                        MyApplication.getInstance().setUserName(UrlVO.getShareData("personid", ForgetPwdNextActivity.this));
                                        MyApplication.getInstance().setPassword(forgetnextpwdTxt.getText().toString().trim());
                                        try {
                                            // ** 第一次登录或者之前logout后再登录，加载所有本地群和会话
                                            EMGroupManager.getInstance().loadAllGroups();
                                            EMChatManager.getInstance().loadAllConversations();
                                            // 每次登录都初始化联系人列表
                                            initializeContacts();
                                            // "islogin" is set to "true" only after the groups,
                                            // conversations and contacts have loaded without an
                                            // exception.
                                            UrlVO.saveShareData("islogin", "true", ForgetPwdNextActivity.this);
                                            // An empty nick_name sends the user to
                                            // CompleteInfoActivity to fill in the profile;
                                            // otherwise they go straight to HomeActivity. This
                                            // activity is not finished in either case.
                                            if(jsonGet.getReturnValue(persondata, "nick_name").equals("")){
                                                Intent i = new Intent(ForgetPwdNextActivity.this,CompleteInfoActivity.class);
                                                ForgetPwdNextActivity.this.startActivity(i);
                                            }
                                            else{
                                                Intent i = new Intent(ForgetPwdNextActivity.this, HomeActivity.class);
                                                ForgetPwdNextActivity.this.startActivity(i);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            // 取好友或者群聊失败，不让进入主页面
                                            ForgetPwdNextActivity.this.runOnUiThread(new Runnable() {
                                                public void run() {
                                                    DemoHXSDKHelper.getInstance().logout(true, null);
                                                    Toast.makeText(getApplicationContext(), R.string.login_failure_failed, Toast.LENGTH_LONG).show();
                                                }
                                            });

                                            return;
                                        }
                                        // 更新当前用户的nickname
                                        boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(MyApplication.currentUserNick.trim());
                                        if (!updatenick) {
                                            Log.e("LoginActivity", "update current user nick fail");
                                        }

                                    }

                                    @Override
                                    public void onProgress(int progress, String status) {

                                    }

                                    // Chat login failure: the SDK's message is added to the
                                    // localized "login failed" text and posted to the UI thread as
                                    // a Toast. The "islogin" flag is not set.
                                    @Override
                                    public void onError(int code, final String message) {
                                        ForgetPwdNextActivity.this.runOnUiThread(new Runnable() {
                                            public void run() {
                                                Toast.makeText(getApplicationContext(), getString(R.string.Login_failed) + message, Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                });


                            }
                        }else{
                            forgetnextfinishbtn.setEnabled(true);
                            forgetnextfinishbtn.setClickable(true);
                            //提示错误窗口
                            if(alertpop!=null){
                                alertpop.dismiss();
                            }
                            // Same error reporting as the other Handlers: the reply's "code" is
                            // mapped to text and shown in a single AlertWindow on the title bar.
                            alertpop = new AlertWindow(ForgetPwdNextActivity.this, forgetnexttitlebar, ErrorReport.ErrorReportStr(jsonGet.getReturnValue(httpstr, "code")), false);
                        }
                    }
                    else{
                        forgetnextfinishbtn.setEnabled(true);
                        forgetnextfinishbtn.setClickable(true);
                        return;
                    }
                    break;
                case 1:
                    forgetnextfinishbtn.setEnabled(true);
                    forgetnextfinishbtn.setClickable(true);
                    Toast.makeText( ForgetPwdNextActivity.this, urlclient.wrongstr, Toast.LENGTH_SHORT).show();
                    break;
            }

            super.handleMessage(msg);
        }
    };
    /**
     * 初始化联系人列表，存入内存与db
     */
    private void initializeContacts() {
        Map<String, User> userlist = new HashMap<String, User>();
        // 添加user"申请与通知"
        User newFriends = new User();
        // The username is the fixed key other list code can match on, and the nickname comes from
        // a localized string resource, so only the display text changes with the locale.
        newFriends.setUsername("item_new_friends");
        String strChat = getResources().getString(R.string.Application_and_notify);
        newFriends.setNick(strChat);

        userlist.put("item_new_friends", newFriends);
        // 添加"群聊"
        User groupUser = new User();
        String strGroup = getResources().getString(R.string.group_chat);
        groupUser.setUsername("item_groups");
        groupUser.setNick(strGroup);
        // The group and robot entries get an empty header, while the new-friends entry keeps the
        // User default. Any code that sorts or groups by header sees the two groups differently.
        groupUser.setHeader("");
        userlist.put("item_groups", groupUser);

        // 添加"Robot"
        User robotUser = new User();
        String strRobot = getResources().getString(R.string.robot_chat);
        robotUser.setUsername("item_robots");
        robotUser.setNick(strRobot);
        robotUser.setHeader("");
        userlist.put("item_robots", robotUser);
        //存入内存
        ((DemoHXSDKHelper)HXSDKHelper.getInstance()).setContactList(userlist);

        //存入db
        UserDao dao = new UserDao(this);
        // UserDao takes a List, so the map's values are copied into a new ArrayList; the order
        // comes from HashMap iteration and is not fixed.
        List<User> users = new ArrayList<User>(userlist.values());
        dao.saveContactList(users);
    }

    /**
     * The back key on ACTION_DOWN closes the screen and returns true, so the event is consumed.
     * All other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isback = false;
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN ){
            isback = true;
            this.finish();
        }
        else{
            isback = super.onKeyDown(keyCode, event);
        }
        return isback;
    }

    /**
     * Pending messages are removed from all four Handlers first. Threads that are still running
     * can still post replies later; those are dropped by the Handlers' null check on
     * forgetnexttitlebar, which this method clears.
     */
    @Override
    protected void onDestroy() {
        checktokenHandler.removeCallbacksAndMessages(null);
        getpersonHandler.removeCallbacksAndMessages(null);
        forgetpwdHandler.removeCallbacksAndMessages(null);
        loginHandler.removeCallbacksAndMessages(null);
        // The inflated title bar is detached before the container reference is cleared, so the
        // title bar views no longer hang off the container.
        forgetnexttitlebar.removeAllViews();
        forgetnexttitlebar            = null;
        forgetnextpwdback             = null;
        forgetnextpwdwriteback        = null;
        forgetnextpwdicon             = null;
        forgetnextpwdline             = null;
        forgetnextpwdTxt              = null;
        forgetnextagainpwdback        = null;
        forgetnextagainpwdwriteback   = null;
        forgetnextagainpwdicon        = null;
        forgetnextagainpwdline        = null;
        forgetnextagainpwdTxt         = null;
        forgetnextfinishbtn           = null;
        // The content is switched to the view_null layout, and a garbage collection is requested,
        // before the superclass tears down the activity.
        this.setContentView(R.layout.view_null);
        System.gc();
        super.onDestroy();
    }
}
