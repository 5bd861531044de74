/*
 * Runs a keyword search over notices and shows the results in a pull-to-refresh list that can also
 * load further pages. Pressing Done on the keyboard, a pull-down refresh or a load-more each
 * builds a query URL from the paging cursor lastid and the trimmed, UTF-8 encoded keyword.
 * getnoticelist then fetches that URL on a background thread and posts the reply to
 * getnocticeHandler on the main thread. The handler either replaces the rows and binds a new
 * adapter (first page) or appends them, then moves lastid to the last row's _id. onPause and
 * onDestroy drop queued replies, and onDestroy nulls the views so any late reply is ignored.
 */
package com.drarovan.xiakeschool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarovan.adapterpackage.NoticeAdapter;
import com.drarovan.listcontrol.XListView;
import com.drarovan.staticPackage.AlertWindow;
import com.drarovan.staticPackage.MyApplication;
import com.drarovan.staticPackage.StaticData;
import com.drarovan.urlget.ErrorReport;
import com.drarovan.urlget.Json;
import com.drarovan.urlget.UrLClient;
import com.drarovan.urlget.UrlVO;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class SearchNoticeActivity extends BaseActivity implements XListView.IXListViewListener {

    private LayoutInflater inflater;
    private RelativeLayout titlebar;
    private TextView bartitleTxt;
    private Button barleftbtn, barrightbtn;
    private ImageView wifiimg;
    /**
     * A single parser reads both the status fields and the row array of each reply, and it is only
     * used from the main-thread handler.
     */
    private Json jsonGet = new Json();
    private RelativeLayout searchnoticetitlebar, searchnoticeback,
            searchnoticewriteback;
    private EditText searchnoticekeyTxt;
    private TextView nosearchnoticeTxt;
    /**
     * Paging cursor. An empty string means the next response replaces the list; otherwise the
     * response is appended after this id. It starts empty, so a load-more before any search
     * fetches the first page.
     */
    private String lastid = "";
    private UrLClient urlclient;
    /**
     * Rows shown by the adapter. Each map holds the keys parsed in the handler, and the _id of the
     * last entry becomes the next lastid.
     */
    ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
    /**
     * initlist creates a new adapter for each first page, and later pages are handed to it through
     * setmoredata.
     */
    private NoticeAdapter adapater;
    private XListView noticesearchviewlist;
    /**
     * Left false when a fresh result list is bound, so every onRefresh sends a request.
     */
    private boolean isfrist;
    /**
     * The most recent error popup. It is dismissed before a new one is shown, so at most one is
     * held here.
     */
    private AlertWindow alertpop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opens the keyboard together with the screen, because the search starts from the keyword
        // box.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        setContentView(R.layout.activity_search_notice);
        MyApplication.getInstance().addActivity(this);

        inflater = LayoutInflater.from(this);

        setTitle();
        setUI();

        // The title-bar back button and the hardware back key (see onKeyDown) both just finish the
        // activity.
        barleftbtn.setOnClickListener(new backclick());
    }

    private void setTitle() {
        // Builds the shared title bar inside searchnoticetitlebar. The views below are looked up
        // in the inflated bar, not in the activity layout.
        titlebar = (RelativeLayout) inflater.inflate(R.layout.sport_title_bar,
                null);
        searchnoticetitlebar = (RelativeLayout) findViewById(R.id.searchnoticetitlebar);
        searchnoticetitlebar.addView(titlebar);

        bartitleTxt = (TextView) titlebar.findViewById(R.id.bartitleTxt);
        barleftbtn = (Button) titlebar.findViewById(R.id.barleftbtn);
        barrightbtn = (Button) titlebar.findViewById(R.id.barrightbtn);
        wifiimg = (ImageView) titlebar.findViewById(R.id.wifiimg);

        // Only the left back button is used. The right one is invisible but still keeps its space.
        barrightbtn.setVisibility(View.INVISIBLE);
        // The icon reflects StaticData.hasxiawifi as it was when the screen was created, and it is
        // not updated afterwards.
        if (!StaticData.hasxiawifi) {
            wifiimg.setImageBitmap(StaticData
                    .readBitMap(this, R.drawable.wifiimg));
        } else {
            wifiimg.setImageBitmap(StaticData
                    .readBitMap(this, R.drawable.wifion));
        }

        barleftbtn.setBackgroundResource(R.drawable.back_btn);

        StaticData.buttonnowscale(barleftbtn, 88, 120);
        StaticData.buttonnowscale(barrightbtn, 88, 106);
        StaticData.imageviewnowscale(wifiimg, 88, 45);
        StaticData.relativeLayoutnowscale(searchnoticetitlebar, 88, 0);
        bartitleTxt.setText("搜索");
    }

    private void setUI() {
        searchnoticeback = (RelativeLayout) findViewById(R.id.searchnoticeback);
        searchnoticewriteback = (RelativeLayout) findViewById(R.id.searchnoticewriteback);
        searchnoticekeyTxt = (EditText) findViewById(R.id.searchnoticekeyTxt);
        nosearchnoticeTxt = (TextView) findViewById(R.id.nosearchnoticeTxt);

        noticesearchviewlist = (XListView) findViewById(R.id.noticesearchviewlist);
        // Both gestures report to this activity through onRefresh and onLoadMore.
        noticesearchviewlist.setPullRefreshEnable(true);
        noticesearchviewlist.setPullLoadEnable(true);
        noticesearchviewlist.setXListViewListener(this);

        StaticData.relativeLayoutnowscale(searchnoticeback, 88, 0);
        StaticData.relativeLayoutnowscale(searchnoticewriteback, 49, 710);

        searchnoticekeyTxt
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                            KeyEvent event) {
                        boolean handled = false;
                        // Any other editor action returns false, so the system handles it as
                        // usual.
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            nosearchnoticeTxt.setVisibility(View.GONE);
                            InputMethodManager imm = (InputMethodManager) v
                                    .getContext().getSystemService(
                                            Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                            // A new search always restarts paging from the top; the keyword is
                            // trimmed and encoded into the query, so spaces, & and + reach the
                            // server as typed.
                            lastid = "";
                            try {
                                getnoticelist(UrlVO.getnoticelist_Url + "?last_id="
                                        + lastid
                                        + "&key="
                                        + URLEncoder.encode(searchnoticekeyTxt.getText().toString()
                                                .trim(), "UTF-8"));
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }

                            handled = true;
                        }
                        return handled;
                    }
                });
    }

    private void getnoticelist(final String url) {
        // 发出时lastid为空的是第一页，随消息交给Handler：应答到时lastid可能已被别的刷新或加载改了
        final int firstpage = lastid.equals("") ? 1 : 0;
        new Thread() {

            public void run() {
                // The message is taken from the handler, so the reply is delivered on the main
                // thread, where the views may be touched.
                Message msg = getnocticeHandler.obtainMessage();
                msg.arg1 = firstpage;
                try {

                    // The handler reads getInput and wrongstr from the client passed in msg.obj, so
                    // overlapping requests each read their own reply.
                    UrLClient urlclient = new UrLClient();
                    msg.obj = urlclient;
                    String returnstr = urlclient.getSendCookiesData(url,
                            SearchNoticeActivity.this);
                    if (returnstr.equals("success")) {
                        msg.what = 0;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Case 1 in the handler shows wrongstr from this same client in a short toast.
                    msg.what = 1;
                }

                getnocticeHandler.sendMessage(msg);
            }

        }.start();
    }

    @SuppressLint("HandlerLeak")
    Handler getnocticeHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // 页面已销毁（onDestroy清空了控件）时不再处理应答
            if (searchnoticetitlebar == null) {
                return;
            }
            UrLClient urlclient = (UrLClient) msg.obj;
            // 这次请求发出时是不是第一页（见getnoticelist）
            boolean firstpage = msg.arg1 == 1;
            // Both spinners are stopped for every reply, including errors and empty bodies, so a
            // pull never stays in its loading state.
            stopload();
            switch (msg.what) {

                case 0:

                    String httpstr = urlclient.getInput();

                    // A null or empty body returns early and leaves the list, lastid and views
                    // unchanged.
                    if (httpstr != null && !httpstr.equals("")) {
                        // Any "success" value other than "1" shows a popup with the reply's "code"
                        // mapped through ErrorReport.
                        if (jsonGet.getReturnValue(httpstr, "success").equals("1")) {
                            // A request sent with an empty lastid starts a new result set, so the
                            // old rows are dropped before parsing.
                            if (firstpage) {
                                if (list != null) {
                                    list.clear();
                                }
                                list = new ArrayList<HashMap<String, Object>>();
                            }
                            // These keys are copied from each object in the reply's "data" array
                            // into a row map. The item click reads _id from these maps.
                            String[] noticekey = {"_id", "title", "image", "content", "date", "think_good_num"};
                            // The parser receives the current list, and its result becomes the
                            // list, so on later pages the new rows follow the old ones.
                            list = jsonGet.getJSONArraytitle(list, httpstr, noticekey,
                                    "data");

                            if (firstpage) {
                                initlist();
                            } else {
                                // The adapter gets the grown list. initlist is not called here, so
                                // the click listener set on the first page stays in place.
                                adapater.setmoredata(list);
                            }

                            // Example: a first page of 10 rows followed by a page of 5 gives 15
                            // rows, and lastid becomes the _id of row 15. If a page adds no rows,
                            // lastid keeps the _id of the last row already shown.
                            if (list.size() != 0) {
                                lastid = list.get(list.size() - 1).get("_id")
                                        .toString();
                            } else {
                                // The no-result text appears only when the list is empty. Pressing
                                // Done hides it again at the start of the next search.
                                nosearchnoticeTxt.setVisibility(View.VISIBLE);
                            }

                        } else {
                            if(alertpop!=null)
                            {
                                alertpop.dismiss();
                            }
                            alertpop = new AlertWindow(SearchNoticeActivity.this,
                                    searchnoticetitlebar,
                                    ErrorReport.ErrorReportStr(jsonGet
                                            .getReturnValue(httpstr, "code")),false);
                        }
                    } else {
                        // Returning here skips super.handleMessage. The spinners were already
                        // stopped above.
                        return;
                    }
                    break;

                case 1:
                    Toast.makeText(SearchNoticeActivity.this,
                            urlclient.wrongstr, Toast.LENGTH_SHORT).show();
                    break;

            }
            super.handleMessage(msg);

        }

    };

    private void initlist() {
        adapater = new NoticeAdapter(this, list);
        noticesearchviewlist.setAdapter(adapater);
        // 列表只在下拉时才调onRefresh，新列表后的下拉也要取数据
        isfrist = false;

        // 点击事件

        noticesearchviewlist
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        // The clicked row's _id is passed to NoticeDetailActivity as "noticeid".
                        Intent i = new Intent(SearchNoticeActivity.this,
                                NoticeDetailActivity.class);
                        i.putExtra("noticeid",
                                list.get(position - 1).get("_id").toString());
                        startActivity(i);
                    }
                });

    }

    private class backclick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            finish();
        }

    }

    @Override
    public void onRefresh() {
        if (isfrist) {
            stopload();
            isfrist = false;
        } else {
            // A pull-down always restarts from the first page using whatever text is in the box
            // now, so the handler will replace the rows.
            lastid = "";
            try {
                // 关键字编码后放进查询串
                getnoticelist(UrlVO.getnoticelist_Url + "?last_id=" + lastid
                        + "&key=" + URLEncoder.encode(searchnoticekeyTxt.getText().toString().trim(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onLoadMore() {
        // Sends the cursor from the last page loaded. If no search has run yet, lastid is still
        // "" and the first page is fetched.
        try {
            // 关键字编码后放进查询串
            getnoticelist(UrlVO.getnoticelist_Url + "?last_id=" + lastid + "&key="
                    + URLEncoder.encode(searchnoticekeyTxt.getText().toString().trim(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void stopload() {
        noticesearchviewlist.stopRefresh();
        noticesearchviewlist.stopLoadMore();
        // Stamps the list with the time it last finished loading, year first, to the minute.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        String nowdatestr = formatter.format(curDate);
        noticesearchviewlist.setRefreshTime(nowdatestr);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity on its down event, and every other key keeps the
        // default handling.
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    protected void onPause() {
        // Drops any queued reply so the handler does not touch views while the activity is paused
        // or being destroyed. A request still running will still post its reply later; after
        // onDestroy the handler drops it.
        getnocticeHandler.removeCallbacksAndMessages(null);
        System.gc();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Queued replies are removed first. Nulling searchnoticetitlebar below then makes the
        // handler return early for any reply a still-running thread posts later.
        getnocticeHandler.removeCallbacksAndMessages(null);
        searchnoticetitlebar.removeAllViews();
        searchnoticetitlebar = null;
        adapater = null;
        noticesearchviewlist = null;
        searchnoticeback = null;
        searchnoticewriteback = null;
        searchnoticekeyTxt = null;
        nosearchnoticeTxt = null;

        setContentView(R.layout.view_null);

        System.gc();
        super.onDestroy();
    }

}
