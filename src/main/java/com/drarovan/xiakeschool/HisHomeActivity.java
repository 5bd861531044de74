/*
 * Shows another user's profile page. The activity first loads the current user's contact names on
 * a worker thread, then requests that user's profile using the personid extra. It fills in name,
 * signature, avatar, a blurred background and, when ispublic allows it, school details. Network
 * calls run on plain threads that pass their own UrLClient to getpersonHandler or addfriendHandler
 * through a Message, and the handlers update views on the main thread. Popups let the user view
 * the avatar large, save it to external storage and send a friend request; onDestroy nulls the
 * views, and the handlers test for that before touching anything.
 */
package com.drarovan.xiakeschool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;
import com.facebook.drawee.view.SimpleDraweeView;
import com.drarovan.android.GestureImageView;
import com.drarovan.staticPackage.AlertWindow;
import com.drarovan.staticPackage.AsyncImageLoader;
import com.drarovan.staticPackage.BoxBlur;
import com.drarovan.staticPackage.MyApplication;
import com.drarovan.staticPackage.StaticData;
import com.drarovan.urlget.ErrorReport;
import com.drarovan.urlget.Json;
import com.drarovan.urlget.UrLClient;
import com.drarovan.urlget.UrlVO;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 她或他的个人主页
 */
public class HisHomeActivity extends BaseActivity {
    private RelativeLayout hishometitlebar;
    private RelativeLayout titlebar;
    private TextView bartitleTxt;
    private Button barleftbtn;
    private Button barrightbtn;
    private ImageView wifiimg;

    private LinearLayout hishomeimgcontent;
    private SimpleDraweeView hishomephoto;
    private TextView hishomeusernameTxt;
    private TextView hishomeusermarkTxt;
    private TextView hishomecontenttitleTxt;
    private TextView hishomecontentTxt;
    private LinearLayout hiscreatesportbtn;
    private TextView hiscreatesportTxt;
    private TextView hiscreatesporttishiTxt;
    private ImageView hiscreatejian;
    private LinearLayout hishistorysportbtn;
    private TextView hishistorysportTxt;
    private TextView hishistorysporttishiTxt;
    private ImageView hishistoryjian;
    private LinearLayout hisnowsportbtn;
    private TextView hisnowsportTxt;
    private TextView hisnowsporttishiTxt;
    private ImageView hisnowjian;
    private Button addfriendbtn;
    private RelativeLayout hishomebackcotent;
    private ImageView hishometouxingback;
    private TextView gongkaiTxt;

    private ImageView hisback;
    /**
     * Only one alert is kept at a time: each new alert first dismisses the previous one held here.
     */
    private AlertWindow alertpop;
    /**
     * Held so a second tap on the avatar dismisses the previous viewer before a new one opens.
     */
    private PhotoPopWindow photopop;
    /**
     * Held so a repeated long press replaces the save prompt instead of stacking a second one.
     */
    private SaveWindow savepop;

    /**
     * JSON helper shared by both handlers on the main thread to pull fields out of response
     * strings, including nested objects passed back in as strings.
     */
    private Json jsonGet=new Json();
    private LayoutInflater inflater;
    /**
     * Avatar cache file in the app's files directory, named by the profile's _filefk; the avatar
     * viewer later replaces it with a file named by the current time.
     */
    private File mfile;
    private Uri uri;
    /**
     * Id of the profile being shown, read once from the launching Intent; it goes into the profile
     * URL, the friend request body and every sport-list Intent.
     */
    private String personid;
    private UrLClient urlclient;
    /**
     * Set to true only in the profile handler, when personid matches a contact name; nothing in
     * this class sets it back to false.
     */
    private boolean isfriend;
    /**
     * Full avatar URL set when the profile loads; the large viewer loads from it, so before a
     * successful reply it is still null.
     */
    private String imageurl;
    /**
     * Contact user names, rebuilt on the main thread; it must be filled before the profile handler
     * runs, because the friend check iterates it.
     */
    private ArrayList<String> friendlist;
    /**
     * Blurred background bitmap owned by this activity; onDestroy recycles it.
     */
    private Bitmap backbitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_his_home);
        MyApplication.getInstance().addActivity(this);

        inflater=LayoutInflater.from(HisHomeActivity.this);
        personid=getIntent().getStringExtra("personid");
        setTitle();
        setUI();
        barleftbtn.setOnClickListener(new backclick());
        hiscreatesportbtn.setOnClickListener(new hiscreatesportclick());
        hishistorysportbtn.setOnClickListener(new hishistorysportclick());
        hisnowsportbtn.setOnClickListener(new hisnowsportclick());
        addfriendbtn.setOnClickListener(new addfriendclick());
        hishomephoto.setOnClickListener(new hishomephotoclick());
        //获取好友列表
        EMChatManager.getInstance().getChatOptions().setUseRoster(true);
        // Starts the two-step load: contact names first, then the profile request.
        loadAndShowData();
    }
    /**
     * 获取联系人列表，然后获取该用户信息
     */
    private void loadAndShowData() {
        // getContactUserNames runs off the main thread; on EaseMobException only a toast is shown
        // and the profile request is never sent, so the page keeps its layout defaults.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 获取好友列表
                    final List<String> usernames = EMContactManager.getInstance().getContactUserNames();
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // The list is rebuilt on the main thread, which is also where the
                            // profile handler reads it, so both accesses happen on one thread.
                            if(friendlist!=null){friendlist.clear();}
                            friendlist = new ArrayList<String>();
                            // The names are copied one by one, and only then is the profile
                            // request started, so the handler's friend check sees the complete
                            // list.
                            for(int i=0;i<usernames.size();i++){
                                friendlist.add(usernames.get(i));
                            }
                            //调用获取朋友信息的方法
                            getotherperson(UrlVO.getperson_Url+"?id="+personid);
                        }
                    });

                } catch (EaseMobException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(HisHomeActivity.this, "加载数据失败，请检查网络或稍后重试", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }
    /**
     * Receives replies from getotherperson. what 0 means the call returned and what 1 means it
     * threw, and obj carries the UrLClient created for that request.
     */
    @SuppressLint("HandlerLeak")
    Handler getpersonHandler =new  Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // 页面已销毁（onDestroy清空了控件）时不再处理应答
            if (hishometitlebar == null) {
                return;
            }
            UrLClient urlclient = (UrLClient) msg.obj;
            String httpstr;
            switch (msg.what) {
                //获取成功
                case 0:
                    // The response body is read from the client of the request that posted this
                    // message, so an add-friend request started in between does not replace it.
                    httpstr = urlclient.getInput();
                    // A null or empty body is ignored with no message, which leaves the page
                    // unchanged.
                    if(httpstr!=null&&!httpstr.equals("")){
                        // When success equals 1 the page is filled in; any other value shows an
                        // alert with the text ErrorReport gives for the response's code field.
                        if(jsonGet.getReturnValue(httpstr,"success").equals("1")){
                            // Every profile field below is read from this nested data object,
                            // except the error code, which comes from the top level.
                            String datastr=jsonGet.getReturnValue(httpstr,"data");
                            hishomeusernameTxt.setText(jsonGet.getReturnValue(datastr,"nickname"));
                            hishomeusermarkTxt.setText(jsonGet.getReturnValue(datastr,"underwrite"));
                            // The same avatar URL is kept in imageurl for the large viewer and
                            // parsed into uri for the small photo.
                            imageurl=UrlVO.Host_Url+UrlVO.getimg_Url+"?id="+jsonGet.getReturnValue(datastr,"_filefk");
                            uri=Uri.parse(UrlVO.Host_Url+UrlVO.getimg_Url+"?id="+jsonGet.getReturnValue(datastr,"_filefk"));
                            hishomephoto.setImageURI(uri);
                            // Background source: if a local file named after _filefk exists in the
                            // files directory it is used; otherwise the image is fetched from the
                            // avatar URL.
                            mfile = new File(getFilesDir(),jsonGet.getReturnValue(datastr,"_filefk")+".jpg");
                            if(mfile.exists()){
                                // The local image goes through StaticData.centerSquareScaleBitmap
                                // with sizes scaled by StaticData.nowscale, then through BoxBlur
                                // with 2f; if that yields null, the bundled headdefault drawable
                                // is blurred instead.
                                backbitmap= StaticData.centerSquareScaleBitmap(StaticData.getLoacalBitmap(mfile.getPath()),
                                        (int)(750*StaticData.nowscale),(int)(450*StaticData.nowscale));
                                if(backbitmap==null){
                                    Drawable defaul=getResources().getDrawable(R.drawable.headdefault);
                                    backbitmap=StaticData.drawableToBitmap(defaul);
                                    backbitmap= BoxBlur.blurBitmap(backbitmap,2f,HisHomeActivity.this);
                                }else{
                                    backbitmap=BoxBlur.blurBitmap(backbitmap,2f,HisHomeActivity.this);}
                                hishometouxingback.setImageBitmap(backbitmap);
                            }else{
                                // backbitmap is passed as it stands, together with mfile, to the
                                // loader that fills the background view from the URL.
                                AsyncImageLoader.setImageViewFromUrl(HisHomeActivity.this,
                                        UrlVO.Host_Url+UrlVO.getimg_Url+"?id="+jsonGet.getReturnValue(datastr,"_filefk")
                                        ,hishometouxingback,backbitmap,mfile);
                            }
                            // Only when ispublic is "2" are school, year, city and tags shown; any
                            // other value hides both detail texts and shows gongkaiTxt.
                            if(jsonGet.getReturnValue(datastr,"ispublic").equals("2")){
                                String schoolstr=jsonGet.getReturnValue(datastr,"school");
                                ArrayList<String> taglist=new ArrayList<String>();
                                // Collects the tag entries into taglist, which are then joined
                                // with commas and no trailing comma: [a, b, c] gives "a,b,c", one
                                // tag gives just that tag, and no tags gives an empty last line.
                                taglist=jsonGet.getJSONnokeytitle(taglist, datastr, "tag");
                                String tagstr="";
                                for (int i = 0; i < taglist.size(); i++) {
                                    if(i==taglist.size()-1){
                                        tagstr=tagstr+taglist.get(i);
                                    }else{
                                        tagstr=tagstr+taglist.get(i)+",";
                                    }
                                }
                                // The label text and the value text line up row by row, so the
                                // four values below must stay in the same order as these four
                                // labels.
                                hishomecontenttitleTxt.setText("学校：\n届：\n所在城市：\n标签：");
                                hishomecontentTxt.setText(
                                        jsonGet.getReturnValue(schoolstr, "name")
                                        +"\n"+jsonGet.getReturnValue(datastr,"enter_school_year")
                                        +"\n"+jsonGet.getReturnValue(schoolstr,"city")
                                        +"\n"+tagstr
                                );
                            }else{
                                hishomecontenttitleTxt.setVisibility(View.GONE);
                                hishomecontentTxt.setVisibility(View.GONE);
                                gongkaiTxt.setVisibility(View.VISIBLE);
                            }
                            //判断是否是好友
                            for (int i = 0; i < friendlist.size(); i++) {
                                if(friendlist.get(i).toString().equals(personid)){isfriend=true;}
                            }
                            // Friends get the three sport entries without their tishi texts and
                            // with no add button. For anyone else the entries stay visible but are
                            // made unclickable, so only the add-friend button responds.
                            if(isfriend){
                                hiscreatesporttishiTxt.setVisibility(View.GONE);
                                hisnowsporttishiTxt.setVisibility(View.GONE);
                                hishistorysporttishiTxt.setVisibility(View.GONE);
                                addfriendbtn.setVisibility(View.GONE);
                            }else{
                                hiscreatesportbtn.setClickable(false);
                                hishistorysportbtn.setClickable(false);
                                hisnowsportbtn.setClickable(false);
                            }
                        }else{
                            if (alertpop != null) {
                                alertpop.dismiss();
                            }
                            alertpop = new AlertWindow(HisHomeActivity.this
                                    , hishometitlebar, ErrorReport.ErrorReportStr(jsonGet.getReturnValue(httpstr,"code")), false);
                        }
                    }
                    break;
                //获取失败
                case 1:
                    // wrongstr is read from the client that made this request, carried in the
                    // message.
                    Toast.makeText(HisHomeActivity.this,urlclient.wrongstr,Toast.LENGTH_SHORT).show();
                    break;
            }
            super.handleMessage(msg);
        }
    };
    //获取好友信息
    private void getotherperson(final String url){
        // The request runs off the main thread, and the Message is sent whether the call returned
        // or threw.
        new Thread() {
            public void run() {
                // obtainMessage gives what 0 by default, so a return value other than success
                // still reaches case 0, where an empty body is ignored.
                android.os.Message msg = getpersonHandler.obtainMessage();
                try {
                    UrLClient urlclient=new UrLClient();
                    // 这次请求的client随消息交给Handler，两次请求互不覆盖
                    msg.obj = urlclient;
                    if (urlclient.getSendCookiesData(url,HisHomeActivity.this).equals("success")) {
                        msg.what = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = 1;
                }
                getpersonHandler.sendMessage(msg);
            }
        }.start();
    }
    //标题栏设置
    private void setTitle() {
        // The shared sport title bar is inflated into this page's hishometitlebar container, which
        // also anchors every alert and the avatar viewer.
        titlebar = (RelativeLayout) inflater.inflate(R.layout.sport_title_bar, null);
        hishometitlebar = (RelativeLayout) findViewById(R.id.hishometitlebar);
        hishometitlebar.addView(titlebar);
        bartitleTxt = (TextView) titlebar.findViewById(R.id.bartitleTxt);
        barleftbtn = (Button) titlebar.findViewById(R.id.barleftbtn);
        barrightbtn = (Button) titlebar.findViewById(R.id.barrightbtn);
        wifiimg= (ImageView) titlebar.findViewById(R.id.wifiimg);

        barleftbtn.setBackgroundResource(R.drawable.back_btn);
        // INVISIBLE hides the right button but keeps its space in the bar, unlike GONE.
        barrightbtn.setVisibility(View.INVISIBLE);
        // The wifi icon reflects StaticData.hasxiawifi once, when the page is built; this class
        // does not update it later.
        if(!StaticData.hasxiawifi){
            wifiimg.setImageBitmap(StaticData.readBitMap(this,R.drawable.wifiimg));
        }else{
            wifiimg.setImageBitmap(StaticData.readBitMap(this,R.drawable.wifion));
        }
        // The bar's views are resized by StaticData helpers from fixed design numbers; setUI does
        // the same for the body.
        StaticData.buttonnowscale(barleftbtn,88,120);
        StaticData.buttonnowscale(barrightbtn,88,106);
        StaticData.imageviewnowscale(wifiimg,88,45);
        StaticData.relativeLayoutnowscale(hishometitlebar,88,0);
        bartitleTxt.setText("个人主页");
    }
    //UI以及适配
    private void setUI(){
        hishomeimgcontent= (LinearLayout) findViewById(R.id.hishomeimgcontent);
        hishomephoto= (SimpleDraweeView) findViewById(R.id.hishomephoto);
        hishomeusernameTxt= (TextView) findViewById(R.id.hishomeusernameTxt);
        hishomeusermarkTxt= (TextView) findViewById(R.id.hishomeusermarkTxt);
        hishomecontenttitleTxt= (TextView) findViewById(R.id.hishomecontenttitleTxt);
        hishomecontentTxt= (TextView) findViewById(R.id.hishomecontentTxt);
        hiscreatesportbtn= (LinearLayout) findViewById(R.id.hiscreatesportbtn);
        hiscreatesportTxt= (TextView) findViewById(R.id.hiscreatesportTxt);
        hiscreatejian= (ImageView) findViewById(R.id.hiscreatejian);
        hishistorysportbtn= (LinearLayout) findViewById(R.id.hishistorysportbtn);
        hishistorysportTxt= (TextView) findViewById(R.id.hishistorysportTxt);
        hishistoryjian= (ImageView) findViewById(R.id.hishistoryjian);
        hisnowsportbtn= (LinearLayout) findViewById(R.id.hisnowsportbtn);
        hisnowsportTxt= (TextView) findViewById(R.id.hisnowsportTxt);
        hisnowjian= (ImageView) findViewById(R.id.hisnowjian);
        addfriendbtn= (Button) findViewById(R.id.addfriendbtn);
        hishomebackcotent= (RelativeLayout) findViewById(R.id.hishomebackcotent);
        hishometouxingback= (ImageView) findViewById(R.id.hishometouxingback);
        gongkaiTxt= (TextView) findViewById(R.id.gongkaiTxt);
        hiscreatesporttishiTxt= (TextView) findViewById(R.id.hiscreatesporttishiTxt);
        hisnowsporttishiTxt= (TextView) findViewById(R.id.hisnowsporttishiTxt);
        hishistorysporttishiTxt= (TextView) findViewById(R.id.hishistorysporttishiTxt);
        hisback= (ImageView) findViewById(R.id.hisback);

        hisback.setImageBitmap(StaticData.readBitMap(this,R.drawable.popback));
        StaticData.textviewnowscale(gongkaiTxt,300,0);
        StaticData.relativeLayoutnowscale(hishomebackcotent,450,0);
        StaticData.imageviewnowscale(hishometouxingback,450,0);
        StaticData.linearlayoutnowscale(hishomeimgcontent,450,0);
        StaticData.imageviewnowscale(hishomephoto,178,178);
        StaticData.linearlayoutnowscale(hiscreatesportbtn,94,0);
        StaticData.imageviewnowscale(hiscreatejian,28,16);
        StaticData.linearlayoutnowscale(hisnowsportbtn,94,0);
        StaticData.imageviewnowscale(hisnowjian,28,16);
        StaticData.linearlayoutnowscale(hishistorysportbtn,94,0);
        StaticData.imageviewnowscale(hishistoryjian,28,16);
        StaticData.buttonnowscale(addfriendbtn,83,582);
    }
    //返回的点击事件
    private class backclick implements View.OnClickListener {
        public void onClick(View v) {
            finish();
        }
    }
    //他/她发布的活动的点击事件
    private class hiscreatesportclick implements View.OnClickListener{
        public void onClick(View view) {
            Intent i=new Intent(HisHomeActivity.this,MyAndOtherSportActivity.class);
            i.putExtra("titlename","他/她发布的活动");
            i.putExtra("personid",personid);
            startActivity(i);
        }
    }
    private class hishistorysportclick implements View.OnClickListener{
        public void onClick(View view) {
            Intent i=new Intent(HisHomeActivity.this,MyAndOtherSportActivity.class);
            i.putExtra("titlename","他/她的历史活动");
            i.putExtra("personid",personid);
            startActivity(i);
        }
    }
    private class hisnowsportclick implements View.OnClickListener{
        public void onClick(View view) {
            Intent i=new Intent(HisHomeActivity.this,MyAndOtherSportActivity.class);
            i.putExtra("titlename","他/她的进行中活动");
            i.putExtra("personid",personid);
            startActivity(i);
        }
    }
    //加好友
    private void addFriend(final String url){
        new Thread() {
            public void run() {
                android.os.Message msg = addfriendHandler.obtainMessage();
                try {
                    UrLClient urlclient = new UrLClient();
                    // 这次请求的client随消息交给Handler，两次请求互不覆盖
                    msg.obj = urlclient;
                    JSONObject obj = new JSONObject();
                    obj.put("id", personid);
                    obj.put("au_content", "加好友");
                    if (urlclient.postsendCookiesData(url, obj, HisHomeActivity.this).equals("success")) {
                        msg.what = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = 1;
                }
                addfriendHandler.sendMessage(msg);
            }
        }.start();
    }
    /**
     * Mirrors getpersonHandler: it ignores a null or empty body, shows the ErrorReport alert for a
     * success value other than 1, and toasts wrongstr when the call threw.
     */
    @SuppressLint("HandlerLeak")
    Handler addfriendHandler =new  Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 页面已销毁（onDestroy清空了控件）时不再处理应答
            if (hishometitlebar == null) {
                return;
            }
            UrLClient urlclient = (UrLClient) msg.obj;
            String httpstr;
            switch (msg.what) {
                //获取成功
                case 0:
                    httpstr = urlclient.getInput();
                    if(httpstr!=null&&!httpstr.equals("")){
                        if(jsonGet.getReturnValue(httpstr,"success").equals("1")){
                            if (alertpop != null) {
                                alertpop.dismiss();
                            }
                            alertpop = new AlertWindow(HisHomeActivity.this
                                    , hishometitlebar, "好友申请发送成功", false);
                            // After a successful request the button stops taking clicks, so the
                            // request can be sent only once while this page is open.
                            addfriendbtn.setClickable(false);
                        }else{
                            if (alertpop != null) {
                                alertpop.dismiss();
                            }
                            alertpop = new AlertWindow(HisHomeActivity.this
                                    , hishometitlebar, ErrorReport.ErrorReportStr(jsonGet.getReturnValue(httpstr,"code")), false);
                        }
                    }
                    break;
                //获取失败
                case 1:
                    Toast.makeText(HisHomeActivity.this,urlclient.wrongstr,Toast.LENGTH_SHORT).show();
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Each tap starts a new request thread; only a successful reply disables the button, so taps
     * made before a reply arrives each send their own request.
     */
    private class addfriendclick implements View.OnClickListener{
        public void onClick(View view) {
            addFriend(UrlVO.addfriend_Url);
        }
    }
    //头像的点击事件
    private class hishomephotoclick implements View.OnClickListener{
        /**
         * Any open viewer is dismissed first, so repeated taps never stack two viewers.
         */
        public void onClick(View view) {
            if (photopop != null) {
                photopop.dismiss();
            }
            photopop = new PhotoPopWindow(HisHomeActivity.this, hishometitlebar);
        }
    }
    //头像详情弹框
    public class PhotoPopWindow extends PopupWindow {
        private GestureImageView touxiangbig;
        public PhotoPopWindow(Context mContext, View parent) {
            super(parent);
            View view = View.inflate(mContext, R.layout.touxiang_pop_window, null);
            this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            this.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
            this.setFocusable(true);
            this.setOutsideTouchable(false);
            this.setContentView(view);
            this.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.popback));
            // The window is shown before its views are looked up, so it is already visible while
            // the image loads.
            showAtLocation(parent, Gravity.TOP, 0, 0);
            update();
            // Overwrites the activity's mfile with a relative file named by the current
            // milliseconds; the loader receives it together with the large image URL.
            mfile = new File(System.currentTimeMillis() + ".jpg");
            touxiangbig = (GestureImageView) view.findViewById(R.id.touxiangbig);
            AsyncImageLoader.setImageViewOtherFromUrl(HisHomeActivity.this, imageurl, touxiangbig, mfile);

            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                }
            });
            touxiangbig.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                }
            });
            touxiangbig.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // The gesture view's drawing cache is copied into a new Bitmap, so what gets
                    // saved is the image as that view currently draws it.
                    view.buildDrawingCache();
                    Bitmap obmp = Bitmap.createBitmap(view
                            .getDrawingCache());
                    if (savepop != null) {
                        savepop.dismiss();
                    }
                    savepop = new SaveWindow(HisHomeActivity.this, titlebar, obmp);
                    // Returning true consumes the long press, so the click listener does not also
                    // dismiss the viewer.
                    return true;
                }
            });
        }
    }
    //保存图片窗口
    public class SaveWindow extends PopupWindow{
        private LinearLayout alertcontent;
        private TextView poppayTxt;
        private Button poppaysurebtn;

        public SaveWindow(Context mContext, View parent, final Bitmap obmp) {
            super(parent);
            View view = View.inflate(mContext, R.layout.alert_pop_window, null);
            this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            this.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
            this.setFocusable(true);
            this.setOutsideTouchable(false);
            this.setContentView(view);
            showAtLocation(parent, Gravity.TOP, 0, 0);
            update();
            alertcontent= (LinearLayout) view.findViewById(R.id.alertcontent);
            poppayTxt= (TextView) view.findViewById(R.id.poppayTxt);
            poppaysurebtn= (Button) view.findViewById(R.id.poppaysurebtn);
            poppayTxt.setText("是否保存图片");
            StaticData.linearlayoutnowscale(alertcontent,264,584);
            StaticData.buttonnowscale(poppaysurebtn,66,390);

            poppaysurebtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    File file = new File(
                            Environment.getExternalStorageDirectory()
                                    + "/Xiake");
                    // mkdirs creates the folder and any missing parents on the first save; later
                    // saves reuse it.
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    // Naming by current milliseconds gives each save its own file, so repeated
                    // saves do not overwrite one another unless two fall in the same millisecond.
                    File newfile = new File(Environment
                            .getExternalStorageDirectory()
                            + "/Xiake/"
                            + System.currentTimeMillis()
                            + ".jpg");
                    StaticData.savePic(obmp,newfile.getPath(),HisHomeActivity.this);
                    dismiss();
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }
    /**
     * Only the back key's down event finishes the page and is consumed; every other key goes to
     * the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    /**
     * Drops replies already queued on either handler. A request still running will post its reply
     * after this, and the handler processes it unless the page has been destroyed by then.
     */
    protected void onPause() {
        getpersonHandler.removeCallbacksAndMessages(null);//释放资源
        addfriendHandler.removeCallbacksAndMessages(null);//释放资源
        System.gc();
        super.onPause();
    }
    /**
     * backbitmap is recycled and nulled first, then queued messages are cleared and the view
     * references released.
     */
    protected void onDestroy(){
        if(backbitmap!=null){
            backbitmap.recycle();
            backbitmap=null;
        }
        getpersonHandler.removeCallbacksAndMessages(null);//释放资源
        addfriendHandler.removeCallbacksAndMessages(null);//释放资源
        hishometitlebar.removeAllViews();
        mfile=null;
        // The handlers check this field, so nulling it makes any reply posted after this point
        // return early.
        hishometitlebar=null;
        hishomeimgcontent=null;
        hishomephoto =null;
        hishomeusernameTxt=null;
        hishomeusermarkTxt=null;
        hishomecontenttitleTxt=null;
        hishomecontentTxt=null;
        hiscreatesportbtn=null;
        hiscreatesportTxt=null;
        hiscreatejian=null;
        hishistorysportbtn=null;
        hishistorysportTxt=null;
        hishistoryjian=null;
        hisnowsportbtn=null;
        hisnowsportTxt=null;
        hisnowjian=null;
        addfriendbtn=null;
        hishomebackcotent=null;
        hishometouxingback=null;
        gongkaiTxt=null;
        hiscreatesporttishiTxt=null;
        hisnowsporttishiTxt=null;
        hishistorysporttishiTxt=null;
        hisback=null;
        setContentView(R.layout.view_null);
        System.gc();
        super.onDestroy();
    }

}
