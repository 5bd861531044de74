/*
 * Shows a feed of posts (虾圈) fetched from the server in pages keyed by the id of the last post
 * shown, and lets the user reply to a post or to a reply, like or unlike a post, open its pictures
 * and start a new post. Each server call runs on a new Thread, which puts its own UrLClient in
 * Message.obj and sets what to 0 (response) or 1 (exception), then sends it to the Handler for
 * that call. The handler runs on the main thread, parses the body with jsonGet, updates list and
 * the adapter, and shows an AlertWindow or Toast on failure. The fields list, lastid, tag, names,
 * content, usertag and nowtype are shared between click handling, the worker threads and the
 * handlers. A reply or like relies on click() having set tag, and for replies names and nowtype,
 * before the request starts.
 */
package com.drarovan.xiakeschool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarovan.adapterpackage.XiaCricleAdapter;
import com.drarovan.listcontrol.XListView;
import com.drarovan.staticPackage.AlertWindow;
import com.drarovan.staticPackage.OtherPicPopWindow;
import com.drarovan.staticPackage.StaticData;
import com.drarovan.staticPackage.XiaCircleVO;
import com.drarovan.urlget.ErrorReport;
import com.drarovan.urlget.Json;
import com.drarovan.urlget.UrLClient;
import com.drarovan.urlget.UrlVO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName:XiaCricleFragment.java
 * @Description: 虾圈
 */
public class XiaCricleFragment extends Fragment implements XListView.IXListViewListener, XiaCricleAdapter.Callback {
    /**
     * Kept from onCreateView so setTitle can inflate the title bar with the same inflater.
     */
    private LayoutInflater inflater;
    /**
     * Root view, inflated once and reused each time the fragment's view is created again, so
     * widgets and the adapter survive.
     */
    private View parentView;

    private RelativeLayout titlebar;
    private RelativeLayout xiacricletitlebar;
    private TextView bartitleTxt;
    private Button barleftbtn, barrightbtn;
    private static int refreshCnt = 0;
    @SuppressWarnings("unused")
	private ImageView wifiimg;

    /**
     * 评论部分
     */
    private String remind_user_id;
    /**
     * Text of the reply being sent. sendtalk posts it, and sendtalkHandler copies it into the
     * local reply entry on success.
     */
    private String content;
    @SuppressWarnings("unused")
	private String usertag;
    private LinearLayout xiabartalkback;
    private Button xiatalkaddbtn;
    private RelativeLayout xiatalkwriteback;
    private EditText xiatalkwriteTxt;
    private Button xiatalksendbtn;
    private String nowtype;

    /**
     * At most one picture popup is kept; click() dismisses the old one before making a new one.
     */
    private OtherPicPopWindow otherpicpop;

    private UrLClient urlclient;
    /**
     * The current error popup, dismissed before each new one so popups don't stack.
     */
    private AlertWindow alertpop;


    /**
     * Created by initlist for each fresh first page; later pages reach it through setmoredata.
     */
    private XiaCricleAdapter adapater;
    /**
     * 需要判断是否是第一次加载
     */
    private boolean isfrist;

    private XListView xiacricleviewlist;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private ContextThemeWrapper getApplicationContext() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // 解析fragment的布局文件
        this.inflater = inflater;
        // Widgets are looked up and listeners attached only on the first inflation; later calls
        // reuse the cached view.
        if (parentView == null) {
            parentView = inflater.inflate(R.layout.fragment_cricle, null);
            // setTitle fills barrightbtn and setUI fills xiatalksendbtn, so both must run before
            // the two listeners below are attached.
            setTitle(parentView);
            setUI(parentView);
            // 标题栏右键
            barrightbtn.setOnClickListener(new barrightclick());
            xiatalksendbtn.setOnClickListener(new xiatalksendclick());
        }
        // 缓存的view需要判断是否已经被加入parent, 如果有则需要移除
        ViewGroup parent = (ViewGroup) parentView.getParent();
        if (parent != null) {
            parent.removeView(parentView);
        }
        // Every view creation starts paging again: an empty lastid makes the request a first page,
        // which rebuilds the list and adapter.
        lastid = "";
        getxiacirclelist(UrlVO.xiacircle_Url + "?last_id="+lastid);
        return parentView;
    }

    /**
     * 获取虾圈内容
     */
    @SuppressLint("HandlerLeak")
    Handler getxiacircleHandler = new Handler() {

        // Handles the feed response. On success it loads posts from "detail", attaches replies
        // from "word" and likes from "think_good" to their posts by id, then rebuilds or extends
        // the adapter and moves the paging cursor.
        @SuppressWarnings("unchecked")
        public void handleMessage(android.os.Message msg) {
            // 碎片已离开Activity（Activity已销毁）时不再处理应答
            if (getActivity() == null) {
                return;
            }
            // The client that made this request, which holds the body read below and, after an
            // exception, wrongstr.
            UrLClient urlclient = (UrLClient) msg.obj;
            // 这次请求发出时是不是第一页（见getxiacirclelist）
            boolean firstpage = msg.arg1 == 1;
            // Runs for every outcome, so the pull header and load footer stop spinning even when
            // the body is empty or an error is shown.
            stopload();
            String httpstr = null;
            switch (msg.what) {
                case 0:
                    httpstr = urlclient.getInput();
                    if (httpstr == null || httpstr.equals("")) {
                        // An empty body ends handling without any message to the user.
                        return;
                    } else {
                        String check = jsonGet.getReturnValue(httpstr, "success");
                        // The server sets "success" to "1" for a good response; any other value
                        // goes to the error branch.
                        if (check.equals("1")) {
                            //这个判断是决定list是否需要初始化
                            if (firstpage) {
                                // Clearing the old list also empties the list the current adapter
                                // still shows, just before initlist gives it a new adapter.
                                if (list != null) {
                                    list.clear();
                                }
                                list = new ArrayList<XiaCircleVO>();
                            }
                            // The returned list replaces the field, so later code and the adapter
                            // work on what the parser hands back.
                            list = jsonGet.getXiaCircleJson(list, httpstr, "detail");
                            // Fields read from each entry of the "word" array. "_fk" is the id of
                            // the post the reply belongs to.
                            String[] replykey = new String[]{"_fk", "_userfk",
                                    "content", "date", "_id", "reply", "reply_num",
                                    "_at"};
                            ArrayList<HashMap<String, Object>> replyarr = new ArrayList<HashMap<String, Object>>();
                            replyarr = jsonGet.getJSONArraytitle(replyarr, httpstr,
                                    replykey, "word");
                            // Joins replies to posts by comparing every post id with every reply's
                            // _fk. For example, 10 posts and 30 replies make 300 comparisons, and
                            // a reply with no matching post is dropped.
                            for (int i = 0; i < list.size(); i++) {
                                for (int j = 0; j < replyarr.size(); j++) {
                                    if (list.get(i).getId()
                                                 .equals(replyarr.get(j).get("_fk")
                                                                 .toString())) {
                                        list.get(i).getWordarr().add(replyarr.get(j));
                                    }
                                }
                            }

                            // Likes come from "think_good" with the user JSON in "_userfk" and the
                            // post id in "_fk". They are joined the same way as replies.
                            ArrayList<HashMap<String, Object>> goodarr = new ArrayList<HashMap<String, Object>>();
                            String[] goodkey = new String[]{"_userfk", "_fk", "date"};
                            goodarr = jsonGet.getJSONArraytitle(goodarr, httpstr,
                                    goodkey, "think_good");
                            for (int i = 0; i < list.size(); i++) {
                                for (int j = 0; j < goodarr.size(); j++) {

                                    if (list.get(i).getId()
                                                 .equals(goodarr.get(j).get("_fk")
                                                                .toString())) {
                                        list.get(i).getGoodarr().add(goodarr.get(j));
                                    }
                                }
                            }
                            // firstpage reflects lastid when the request was sent, so a reply to
                            // an old refresh still rebuilds the list rather than appending.
                            if (firstpage) {
                                initlist();
                            } else {
                                adapater.setmoredata(list);
                            }
                            // The last post's id becomes the cursor for the next load-more. An
                            // empty page leaves lastid as it was, so the next pull asks for the
                            // same page again.
                            if(list.size()!=0)
                            {
                                lastid = list.get(list.size() - 1).getId().toString();
                            }


                        } else {
                            // Server-side failure: the error text comes from ErrorReport for the
                            // response's "code" field, shown anchored to the title bar.
                            if (alertpop != null) {
                                alertpop.dismiss();
                            }
                            alertpop = new AlertWindow(getActivity(),
                                    xiacricletitlebar, ErrorReport
                                    .ErrorReportStr(jsonGet.getReturnValue(
                                            httpstr, "code")), false);

                        }
                    }
                    break;
                case 1:
                    // what is 1 only when the worker thread threw, and wrongstr is read from that
                    // request's client.
                    Toast.makeText(getActivity(), urlclient.wrongstr, Toast.LENGTH_SHORT).show();
                    break;
            }
            super.handleMessage(msg);
        }
    };


    /**
     * 获取new list
     */
    private void getxiacirclelist(final String url) {
        // Network calls run off the main thread; the result goes back through the handler, which
        // touches the views on the main thread.
        // 发出时lastid为空的是第一页，随消息交给Handler：应答到时lastid可能已被别的刷新或加载改了
        final int firstpage = lastid.equals("") ? 1 : 0;
        new Thread() {
            public void run() {
                // obtainMessage gives a message bound to getxiacircleHandler with what at 0, so
                // what stays 0 unless the catch below sets it.
                Message msg = getxiacircleHandler.obtainMessage();
                msg.arg1 = firstpage;
                try {
                    // The client goes to the handler with the message, and the handler reads the
                    // response body from its getInput(); overlapping requests keep their own.
                    UrLClient urlclient = new UrLClient();
                    // obj is set before the request runs, so the handler has a client to read
                    // wrongstr from even when the request throws.
                    msg.obj = urlclient;
                    /**
                     * 获取
                     */
                    String code = urlclient.getSendCookiesData(url, getActivity());
                    // When code is not "success" and nothing was thrown, what keeps its 0, so the
                    // handler still takes the response branch and reads the body.
                    if (code.equals("success")) {
                        msg.what = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = 1;
                }
                // Sent on every path, so the handler always runs once per request unless onPause
                // removes the message first.
                getxiacircleHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * @Title: setTitle
     * @Description: 设置标题栏，通过 parentView 找到需要的控件
     */
    private void setTitle(View parentView) {
        // The title bar comes from its own layout and is added into the xiacricletitlebar
        // container from the fragment layout.
        titlebar = (RelativeLayout) inflater.inflate(R.layout.sport_title_bar, null);

        /**
         * 获取标题栏容器
         */
        xiacricletitlebar = (RelativeLayout) parentView.findViewById(R.id.xiacricletitlebar);
        // Added once, because setTitle only runs on the first inflation of parentView.
        xiacricletitlebar.addView(titlebar);


        bartitleTxt = (TextView) titlebar.findViewById(R.id.bartitleTxt);
        barleftbtn = (Button) titlebar.findViewById(R.id.barleftbtn);
        barrightbtn = (Button) titlebar.findViewById(R.id.barrightbtn);
        wifiimg = (ImageView) titlebar.findViewById(R.id.wifiimg);
        // The left button is hidden, but its size is still set below.
        barleftbtn.setVisibility(View.GONE);
        // The wifi icon is chosen from StaticData.hasxiawifi when the view is first built; later
        // changes to that flag are not shown here.
        if (!StaticData.hasxiawifi) {
            wifiimg.setImageBitmap(StaticData.readBitMap(getActivity(), R.drawable.wifiimg));
        } else {
            wifiimg.setImageBitmap(StaticData.readBitMap(getActivity(), R.drawable.wifion));
        }
        barrightbtn.setBackgroundResource(R.drawable.add_btn);
        // Sizes go through the StaticData scaling helpers with the same fixed numbers on each
        // creation.
        StaticData.buttonnowscale(barleftbtn, 88, 120);
        StaticData.buttonnowscale(barrightbtn, 88, 106);
        StaticData.imageviewnowscale(wifiimg, 88, 45);
        StaticData.relativeLayoutnowscale(xiacricletitlebar, 88, 0);
        bartitleTxt.setText("虾圈");
    }


    /**
     * @Title: setUI
     * @Description: 设置ui
     */
    private void setUI(View parentView) {

        xiabartalkback = (LinearLayout) parentView
                .findViewById(R.id.xiabartalkback);
        xiatalkaddbtn = (Button) parentView.findViewById(R.id.xiatalkaddbtn);

        xiatalkwriteback = (RelativeLayout) parentView
                .findViewById(R.id.xiatalkwriteback);
        xiatalkwriteTxt = (EditText) parentView
                .findViewById(R.id.xiatalkwriteTxt);
        xiatalksendbtn = (Button) parentView.findViewById(R.id.xiatalksendbtn);

        // The reply bar is scaled and then hidden. It only appears when click() handles a reply
        // tap.
        StaticData.linearlayoutnowscale(xiabartalkback, 100, 0);
        StaticData.buttonnowscale(xiatalkaddbtn, 100, 120);
        StaticData.relativeLayoutnowscale(xiatalkwriteback, 65, 548);
        // Hidden at start so no reply can be sent before a post or reply has been picked, which
        // sets tag and names.
        xiabartalkback.setVisibility(View.GONE);


        //虾圈回复列表
        xiacricleviewlist = (XListView) parentView
                .findViewById(R.id.xiacricleviewlist);

        // Both gestures are enabled, and with this fragment as listener they end in onRefresh and
        // onLoadMore.
        xiacricleviewlist.setPullRefreshEnable(true);
        xiacricleviewlist.setPullLoadEnable(true);
        // 设置监听器
        xiacricleviewlist.setXListViewListener(this);

    }

    /**
     * Called only for a fresh first page; it builds a new adapter over list and leaves isfrist
     * false, so the next pull-to-refresh fetches again.
     */
    private void initlist() {
        // this is passed as the adapter's Callback, so taps inside list rows arrive in click().
        adapater = new XiaCricleAdapter(getActivity(), list, this);
        xiacricleviewlist.setAdapter(adapater);
        // 列表只在下拉时才调onRefresh，新列表后的下拉也要取数据
        isfrist = false;
        // listview的拖动事件
        xiacricleviewlist.setOnScrollListener(new AbsListView.OnScrollListener() {
            // 移动
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any change of scroll state hides the reply bar, even if the user was typing a
                // reply.
                xiabartalkback.setVisibility(View.GONE);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
    }


    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // 第一次刷新不需要加载数据
        if (isfrist) {
            // When isfrist is set, a pull only stops the header and clears the flag, with no
            // request.
            stopload();
            isfrist = false;
        } else {
            // Resetting lastid turns the request into a first page: the handler replaces list and
            // builds a new adapter.
            lastid = "";
            getxiacirclelist(UrlVO.xiacircle_Url + "?last_id="+lastid);

        }
    }

    /**
     * 上拉加载更多
     */
    @Override
    public void onLoadMore() {
        // Uses the cursor left by the last handled page. Before any page has arrived lastid is
        // still "", so this request counts as a first page.
        getxiacirclelist(UrlVO.xiacircle_Url + "?last_id="+lastid);

    }

    /**
     * 下拉或加载后 时间显示
     */
    private void stopload() {
        // Both are stopped whichever gesture started the request, since the handlers don't know
        // which one it was.
        xiacricleviewlist.stopRefresh();
        xiacricleviewlist.stopLoadMore();
        // 设置标题时间
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        String nowdatestr = formatter.format(curDate);
        xiacricleviewlist.setRefreshTime(nowdatestr);
    }

    /**
     * 判断点击事件
     */
    @Override
    public void click(View v) {
        // Every row tap first hides the keyboard and moves focus to the title bar, then acts on
        // the view id.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView()
                    .getWindowToken(), 0); //强制隐藏键盘
        }
        xiacricletitlebar.requestFocus();
        switch (v.getId()) {
            case R.id.canceltxtdetail:
                xiabartalkback.setVisibility(View.GONE);
                break;
            /**
             * 点击一级回复
             */
            case R.id.xiacriclereplybtn:
                // The view's tag holds the row position in list as text. It is kept in tag for
                // sendtalk and its handler.
                tag = Integer.valueOf(v.getTag().toString());
                xiabartalkback.setVisibility(View.VISIBLE);
                // A reply to a post notifies the post's author, whose user id goes into names.
                remind_user_id = list.get(tag).getUserid().toString();
                // A new one-element array each time, so only the latest target is sent as
                // remind_user_id.
                names = new JSONArray();
                names.put(remind_user_id);
                nowtype = "reply";
                popupInputMethodWindow();
                xiatalkwriteTxt.requestFocus();
                break;
            /**
             * 点击二级评论
             */
            case R.id.xiacirclereplycontent:
                // For a reply to a reply, the row position is stored under the key
                // R.id.xiacricleothercontent and the plain tag holds that reply's user JSON.
                tag = (Integer) v.getTag(R.id.xiacricleothercontent);
                usertag = v.getTag().toString();
                xiabartalkback.setVisibility(View.VISIBLE);
                // The notified user is the "_id" inside the reply's user JSON. The same JSON later
                // supplies the nickname for the "@" prefix.
                remind_user_id = jsonGet.getReturnValue(usertag,
                        "_id");
                names = new JSONArray();
                names.put(remind_user_id);
                nowtype = "atreply";
                popupInputMethodWindow();
                xiatalkwriteTxt.requestFocus();
                break;
            // The three image views open the same picture popup over the post's image list,
            // starting at index 0, 1 or 2.
            case R.id.xiacricleimg1:
                xiabartalkback.setVisibility(View.GONE);
                tag = Integer.valueOf(v.getTag().toString());
                if (otherpicpop != null) {
                    otherpicpop.dismiss();
                }
                otherpicpop = new OtherPicPopWindow(getActivity(),
                        xiacricletitlebar, list.get(tag).getImagearr(), 0);
                break;
            case R.id.xiacricleimg2:
                xiabartalkback.setVisibility(View.GONE);
                tag = Integer.valueOf(v.getTag().toString());
                if (otherpicpop != null) {
                    otherpicpop.dismiss();
                }
                otherpicpop = new OtherPicPopWindow(getActivity(),
                        xiacricletitlebar, list.get(tag).getImagearr(), 1);
                break;
            case R.id.xiacricleimg3:
                xiabartalkback.setVisibility(View.GONE);
                tag = Integer.valueOf(v.getTag().toString());
                if (otherpicpop != null) {
                    otherpicpop.dismiss();
                }
                otherpicpop = new OtherPicPopWindow(getActivity(),
                        xiacricletitlebar, list.get(tag).getImagearr(), 2);
                break;
            // Toggles the like. It scans the post's likes for one whose user "_id" equals the
            // stored "personid", then sends a cancel if found or a like if not.
            case R.id.xiacricleheartbtn:
                xiabartalkback.setVisibility(View.GONE);
                tag = Integer.valueOf(v.getTag().toString());
                boolean iszan = false;
                for (int i = 0; i < list.get(tag).getGoodarr().size(); i++) {
                    if (UrlVO.getShareData("personid", getActivity())
                             .equals(jsonGet.getReturnValue(list.get(tag)
                                     .getGoodarr().get(i).get("_userfk").toString(), "_id"))) {
                        iszan = true;
                    }
                }
                if (iszan) {
                    thinkgoodcirclecancel(UrlVO.xiagoodcancel_Url + "?id=" + list.get(tag).getId());
                } else {
                    thinkgoodcircle(UrlVO.xiagood_Url + "?id=" + list.get(tag).getId());
                }
                break;
        }

    }

    /**
     * 创建弹出输入法窗口
     */
    private void popupInputMethodWindow() {
        // Queued on the view's message queue, so it runs after click() returns and after click()
        // has hidden the keyboard; the toggle then brings the keyboard up for the reply box.
        xiabartalkback.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) xiatalksendbtn.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

            }
        }, 0);
    }

    /**
     * 个人回复
     */
    private class xiatalksendclick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The button is disabled until the reply is handled, to block a second send of the
            // same text. The empty-text branch and sendtalkHandler enable it again.
            xiatalksendbtn.setClickable(false);
            xiatalksendbtn.setEnabled(false);
            // Only whitespace counts as empty: the keyboard is hidden, a prompt is shown and
            // nothing is sent.
            if (xiatalkwriteTxt.getText().toString().trim().equals("")) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView()
                            .getWindowToken(), 0); //强制隐藏键盘
                }
                xiacricletitlebar.requestFocus();
                Toast.makeText(getActivity(), "请输入评论内容", Toast.LENGTH_SHORT).show();
                xiatalksendbtn.setClickable(true);
                xiatalksendbtn.setEnabled(true);
            } else {
                // For "reply" the trimmed text is sent as it is. Any other type gets the
                // "@nickname：" prefix from usertag's nickname.
                if (nowtype.equals("reply")) {
                    content = xiatalkwriteTxt.getText().toString().trim();
                } else {
                    //回复二级评论时，在回复内容前加上"@昵称："
                    content = "@" + jsonGet.getReturnValue(usertag, "nickname") + "："
                            + xiatalkwriteTxt.getText().toString().trim();
                }
                // Starts the post; content, tag and names are read on the worker thread.
                sendtalk(UrlVO.createtalk_Url);
            }

        }
    }


    /**
     * 显示评论等消息
     */
    @SuppressLint("HandlerLeak")
    Handler sendtalkHandler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(android.os.Message msg) {
            // 碎片已离开Activity（Activity已销毁）时不再处理应答
            if (getActivity() == null) {
                return;
            }
            // This request's client from sendtalk.
            UrLClient urlclient = (UrLClient) msg.obj;
            String httpstr = "";
            String check = "";
            switch (msg.what) {
                case 0:
                    httpstr = urlclient.getInput();
                    // Besides re-enabling the button, an empty body returns without hiding the
                    // keyboard or changing the list.
                    if (httpstr == null || httpstr.equals("")) {
                        // 应答为空也让发送键能再用
                        xiatalksendbtn.setClickable(true);
                        xiatalksendbtn.setEnabled(true);
                        return;
                    } else {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView()
                                    .getWindowToken(), 0); //强制隐藏键盘
                        }
                        // The keyboard is hidden and focus moved for both success and server
                        // failure.
                        xiacricletitlebar.requestFocus();
                        // 获取评论是否成功
                        check = jsonGet.getReturnValue(httpstr, "success");
                        // 如果不成功获取错误信息
                        if (check.equals("1")) {
                            // On success the reply is added locally from stored "personid",
                            // "photo" and "nickname", so it appears without fetching the feed
                            // again.
                            xiabartalkback.setVisibility(View.GONE);
                            HashMap<String, Object> wordobj = new HashMap<String, Object>();
                            JSONObject obj = new JSONObject();
                            try {
                                obj.put("_id", UrlVO.getShareData("personid", getActivity()));
                                obj.put("_filefk", UrlVO.getShareData("photo", getActivity()));
                                obj.put("nickname", UrlVO.getShareData("nickname", getActivity()));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            wordobj.put("_userfk", obj.toString());
                            wordobj.put("content", content);
                            // Seconds precision for the local reply's date, unlike the
                            // minute-precision refresh time.
                            SimpleDateFormat formatter = new SimpleDateFormat(
                                    "yyyy-MM-dd HH:mm:ss");
                            Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
                            String nowdatestr = formatter.format(curDate);
                            wordobj.put("date", nowdatestr);
                            // Attached to the post at tag at the time the response arrives, so tag
                            // must still point to the post the reply was written for.
                            list.get(tag).getWordarr().add(wordobj);
                            xiatalkwriteTxt.setText("");
                            // Marks the post as open so the new reply is shown, then scrolls the
                            // list to that post.
                            list.get(tag).setIsopen(true);
                            adapater.notifyDataSetChanged();
                            xiacricleviewlist.setSelection(tag);
                            xiatalksendbtn.setClickable(true);
                            xiatalksendbtn.setEnabled(true);
                        } else {
                            // Server refused the reply: the button comes back and the error text
                            // for "code" is shown.
                            xiatalksendbtn.setClickable(true);
                            xiatalksendbtn.setEnabled(true);
                            if (alertpop != null) {
                                alertpop.dismiss();
                            }
                            alertpop = new AlertWindow(getActivity(),
                                    xiacricletitlebar, ErrorReport
                                    .ErrorReportStr(jsonGet.getReturnValue(
                                            httpstr, "code")), false);
                        }
                    }
                    break;
                case 1:
                    // The worker thread threw: the button comes back, the keyboard is hidden and
                    // wrongstr from this request's client is shown.
                    xiatalksendbtn.setClickable(true);
                    xiatalksendbtn.setEnabled(true);
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView()
                                .getWindowToken(), 0); //强制隐藏键盘
                    }
                    xiacricletitlebar.requestFocus();
                    Toast.makeText(getActivity(), urlclient.wrongstr, Toast.LENGTH_SHORT)
                            .show();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 回复
     */
    private void sendtalk(final String url) {
        new Thread() {
            public void run() {
                Message msg = sendtalkHandler.obtainMessage();
                try {
                    UrLClient urlclient = new UrLClient();
                    // 这次请求的client随消息交给Handler，两次请求互不覆盖
                    msg.obj = urlclient;
                    String code = "";

                    // Request body: "type" is "tip", "id" is the post at tag, "remind_user_id" is
                    // the names array and "content" is the reply text.
                    JSONObject obj = new JSONObject();
                    obj.put("type", "tip");
                    obj.put("id", list.get(tag).getId().toString());
                    obj.put("remind_user_id", names);
                    obj.put("content", content);
                    // Sent as a POST with stored cookies. A result other than "success" leaves
                    // what at 0, so the handler still reads the body.
                    code = urlclient.postsendCookiesData(url, obj,
                            getActivity());
                    if (code.equals("success")) {
                        msg.what = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = 1;
                }
                // Sent on every path, so a send that fails still brings back the send button when
                // the message is handled.
                sendtalkHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * 赞
     */
    @SuppressLint("HandlerLeak")
    Handler thinkgoodcircleHandler = new Handler() {

        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            // 碎片已离开Activity（Activity已销毁）时不再处理应答
            if (getActivity() == null) {
                return;
            }
            UrLClient urlclient = (UrLClient) msg.obj;
            // Also ends any pull or load spinner, though a like request doesn't start one.
            stopload();
            String httpstr = null;
            String check = "";
            switch (msg.what) {
                case 0:
                    httpstr = urlclient.getInput();
                    if (httpstr == null || httpstr.equals("")) {
                        return;
                    } else {
                        // 获取点赞是否成功
                        check = jsonGet.getReturnValue(httpstr, "success");
                        // 如果不成功获取错误信息
                        if (check.equals("1")) {
                            // The like is added locally with the stored user data, "_fk" set to
                            // the post id and an empty date, so the heart updates without fetching
                            // the feed again.
                            HashMap<String, Object> zanobj = new HashMap<String, Object>();
                            JSONObject obj = new JSONObject();
                            try {
                                obj.put("_id", UrlVO.getShareData("personid", getActivity()));
                                obj.put("_filefk", UrlVO.getShareData("photo", getActivity()));
                                obj.put("nickname", UrlVO.getShareData("nickname", getActivity()));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            zanobj.put("_userfk", obj.toString());
                            zanobj.put("_fk", list.get(tag).getId());
                            zanobj.put("date", "");
                            list.get(tag).getGoodarr().add(zanobj);
                            // 点赞人数加1
                            list.get(tag).setGoodnum(
                                    String.valueOf(Integer.valueOf(list.get(tag)
                                                                       .getGoodnum().toString())
                                                           + 1));
                            adapater.notifyDataSetChanged();
                            // Keeps the liked post in view after the adapter redraws.
                            xiacricleviewlist.setSelection(tag);
                        } else {
                            // Server refused the like; the local list is left unchanged.
                            if (alertpop != null) {
                                alertpop.dismiss();
                            }
                            alertpop = new AlertWindow(getActivity(),
                                    xiacricletitlebar, ErrorReport
                                    .ErrorReportStr(jsonGet.getReturnValue(
                                            httpstr, "code")), false);
                        }
                    }
                    break;
                case 1:
                    // The like request threw; only wrongstr is shown.
                    Toast.makeText(getActivity(), urlclient.wrongstr, Toast.LENGTH_SHORT)
                            .show();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 赞
     */
    private void thinkgoodcircle(final String url) {
        new Thread() {
            public void run() {
                // Same pattern as getxiacirclelist: the message carries this request's client,
                // with what 1 only after an exception.
                Message msg = thinkgoodcircleHandler.obtainMessage();
                try {
                    UrLClient urlclient = new UrLClient();
                    // 这次请求的client随消息交给Handler，两次请求互不覆盖
                    msg.obj = urlclient;
                    /**
                     * 按赞按钮向服务器端发送数据
                     */
                    String code = urlclient.getSendCookiesData(url,
                            getActivity());
                    if (code.equals("success")) {
                        msg.what = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = 1;
                }
                thinkgoodcircleHandler.sendMessage(msg);
            }
        }.start();
    }


    /**
     * 取消赞
     */
    @SuppressLint("HandlerLeak")
    Handler thinkgoodcirclecancelHandler = new Handler() {

        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            // 碎片已离开Activity（Activity已销毁）时不再处理应答
            if (getActivity() == null) {
                return;
            }
            UrLClient urlclient = (UrLClient) msg.obj;
            // Ends any pull or load spinner, as in the like handler.
            stopload();
            String httpstr = null;
            String check = "";
            switch (msg.what) {
                case 0:
                    httpstr = urlclient.getInput();
                    if (httpstr == null || httpstr.equals("")) {
                        return;
                    } else {
                        // 获取取消赞是否成功
                        check = jsonGet.getReturnValue(httpstr, "success");
                        // 如果不成功获取错误信息
                        if (check.equals("1")) {
                            // 从点赞列表中移除自己的赞
                            for (int i = 0; i < list.get(tag).getGoodarr().size(); i++) {
                                if (UrlVO.getShareData("personid", getActivity()).equals(
                                        jsonGet.getReturnValue(
                                                list.get(tag)
                                                        .getGoodarr().get(i)
                                                        .get("_userfk").toString(),
                                                "_id"))) {
                                    list.get(tag).getGoodarr().remove(i);
                                }
                            }

                            // The count is parsed and lowered by one whatever the removal found,
                            // so "5" becomes "4".
                            list.get(tag).setGoodnum(
                                    String.valueOf(Integer.valueOf(list.get(tag)
                                                                       .getGoodnum().toString())
                                                           - 1));
                            adapater.notifyDataSetChanged();
                            xiacricleviewlist.setSelection(tag);
                        } else {
                            // Server refused the cancel; the like list and count stay as they
                            // were.
                            if (alertpop != null) {
                                alertpop.dismiss();
                            }
                            alertpop = new AlertWindow(getActivity(),
                                    xiacricletitlebar, ErrorReport
                                    .ErrorReportStr(jsonGet.getReturnValue(
                                            httpstr, "code")), false);
                        }
                    }
                    break;
                case 1:
                    // The cancel request threw; only wrongstr is shown.
                    Toast.makeText(getActivity(), urlclient.wrongstr, Toast.LENGTH_SHORT)
                            .show();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 取消赞
     */
    private void thinkgoodcirclecancel(final String url) {
        new Thread() {
            public void run() {
                // Same message pattern as the like request, on the cancel handler.
                Message msg = thinkgoodcirclecancelHandler.obtainMessage();
                try {
                    UrLClient urlclient = new UrLClient();
                    // 这次请求的client随消息交给Handler，两次请求互不覆盖
                    msg.obj = urlclient;
                    String code = urlclient.getSendCookiesData(url,
                            getActivity());
                    if (code.equals("success")) {
                        msg.what = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = 1;
                }
                thinkgoodcirclecancelHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * @ClassName:barrightclick
     * @Description: 点击发新帖
     */
    private class barrightclick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Opens the new-post screen. CREAT_CIRCLE tags the request so onActivityResult can
            // tell its result apart.
            Intent i = new Intent(getActivity(), AddCricleActivity.class);
            startActivityForResult(i, CREAT_CIRCLE);
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code is checked, so coming back from the new-post screen reloads the
        // first page whatever resultCode says.
        if (requestCode == CREAT_CIRCLE) {
            // Clearing lastid makes the reload a first page, so the list is rebuilt with the new
            // post included.
            lastid = "";
            getxiacirclelist(UrlVO.xiacircle_Url + "?last_id="+lastid);
        }
    }

    @Override
    public void onPause() {
        // Results already queued for the four handlers are dropped on pause; a response that
        // arrives later is still handled, unless the fragment has left its activity by then.
        getxiacircleHandler.removeCallbacksAndMessages(null);
        thinkgoodcircleHandler.removeCallbacksAndMessages(null);
        thinkgoodcirclecancelHandler.removeCallbacksAndMessages(null);
        sendtalkHandler.removeCallbacksAndMessages(null);
        System.gc();
        super.onPause();
    }

    private int start = 0;
    /**
     * Paging cursor: "" asks for the first page, otherwise the id of the last post loaded. Set
     * only by the feed handler and the reset points.
     */
    private String lastid;//最后一个虾圈的id
    /**
     * Position in list of the post last tapped for reply, picture or like. The reply and like
     * handlers use it when their responses arrive.
     */
    private int tag;
    /**
     * One parser shared by all handlers and click(), used for both response bodies and user JSON
     * strings.
     */
    private Json jsonGet = new Json();

    /**
     * Request code for the new-post screen, matched in onActivityResult.
     */
    private static final int CREAT_CIRCLE = 1;
    /**
     * Posts in display order, each with its replies and likes attached by the feed handler. A
     * first page replaces it, and the adapter is built over it.
     */
    ArrayList<XiaCircleVO> list = new ArrayList<XiaCircleVO>();
    /**
     * Users to notify with the next reply, sent as remind_user_id. click() replaces it with a
     * one-element array for each reply target.
     */
    JSONArray names = new JSONArray();/*发布通知对象*/


}
