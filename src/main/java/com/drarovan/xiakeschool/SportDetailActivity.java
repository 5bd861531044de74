/*
 * Shows the detail screen for the activity whose id arrives as the "sportid" extra, and lets the
 * user comment, like, collect, join or leave it, start or dissolve it, edit it, share it and
 * enlarge its photo. Each server call runs on a new Thread with its own UrLClient. That client
 * travels in a Message to a matching Handler on the main thread, which checks the "success" field,
 * then updates list or personlist and refreshes the adapter, or shows an AlertWindow. Index 0 of
 * list is the detail map and later indices are comment maps. Row buttons reach click through the
 * adapter callback.
 */
package com.drarovan.xiakeschool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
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

import com.drarovan.adapterpackage.SportDetailAdapter;
import com.drarovan.android.GestureImageView;
import com.drarovan.listcontrol.XListView;
import com.drarovan.staticPackage.AlertWindow;
import com.drarovan.staticPackage.AsyncImageLoader;
import com.drarovan.staticPackage.MyApplication;
import com.drarovan.staticPackage.StaticData;
import com.drarovan.urlget.ErrorReport;
import com.drarovan.urlget.Json;
import com.drarovan.urlget.UrLClient;
import com.drarovan.urlget.UrlVO;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the XListView listener, so pull-down and pull-up reach onRefresh and onLoadMore. It also
 * acts as the SportDetailAdapter callback, so taps on views inside the list rows arrive in click
 * with the tapped view.
 */
public class SportDetailActivity extends BaseActivity implements
		XListView.IXListViewListener, SportDetailAdapter.Callback {

	private RelativeLayout sportdetailtitlebar, titlebar;
	private Button barleftbtn, barrightbtn;
	private TextView bartitleTxt;
	private LinearLayout bartalkback;
	private Button talkaddbtn;
	private RelativeLayout talkwriteback;
	private EditText talkwriteTxt;
	private Button talksendbtn;
	private XListView sportdetaillist;
	private ImageView wifiimg;

	/**
	 * Each popup field holds the window currently shown of its kind. Code that opens a new one
	 * dismisses the stored one first, so at most one of each kind is on screen.
	 */
	private AlertWindow alertpop;
	private PhotoPopWindow photopop;
	private SharePopWindow sharepop;
	private SaveWindow savepop;
	/**
	 * Request code for the edit screen; onActivityResult reloads the whole detail when it returns.
	 * The comment-detail screen uses the literal request code 2 instead.
	 */
	private static final int EDIT_SPORT = 1;
	private String sportid;
	private LayoutInflater inflater;
	private UrLClient urlclient;
	/**
	 * Shared JSON helper. It is only called inside the handlers, so only the main thread uses it.
	 */
	private Json jsonGet = new Json();

	/**
	 * When true, the next onRefresh only stops the refresh indicator and clears the flag instead
	 * of fetching again.
	 */
	private boolean isfrist;

	@SuppressLint("HandlerLeak")
	Handler getsportdetailHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// 页面已销毁（onDestroy清空了控件）时不再处理应答
			if (sportdetailtitlebar == null) {
				return;
			}
			UrLClient urlclient = (UrLClient) msg.obj;
			// Stops the pull indicators before the outcome is examined, so they close on success,
			// on an error code and on an exception alike.
			stopload();

			switch (msg.what) {
			case 0:
				String httpstr = urlclient.getInput();

				// A null or empty body falls through both branches, so nothing on screen changes
				// apart from the stopped indicators.
				if (httpstr != null && !httpstr.equals("")) {

					if (jsonGet.getReturnValue(httpstr, "success")
							.equals("1")) {

						// Clearing empties the old list object, which the current adapter still
						// references until initlist hands it the new one.
						if (list != null) {
							list.clear();
						}
						list = new ArrayList<HashMap<String, Object>>();

						String datastr = jsonGet.getReturnValue(httpstr,
								"data");
						String detailstr = jsonGet.getReturnValue(datastr,
								"detail");

						HashMap<String, Object> mainobj = new HashMap<String, Object>();

						mainobj.put(
								"userfk",
								jsonGet.getReturnValue(detailstr, "_userfk"));

						mainobj.put("date",
								jsonGet.getReturnValue(detailstr, "date"));

						mainobj.put("name",
								jsonGet.getReturnValue(detailstr, "name"));

						mainobj.put("type",
								jsonGet.getReturnValue(detailstr, "type"));

						mainobj.put(
								"startdate",
								jsonGet.getReturnValue(detailstr, "start_date"));

						mainobj.put("enddate",
								jsonGet.getReturnValue(detailstr, "end_date"));

						mainobj.put("address",
								jsonGet.getReturnValue(detailstr, "address"));

						mainobj.put("cost",
								jsonGet.getReturnValue(detailstr, "cost"));

						mainobj.put("contactname",
								jsonGet.getReturnValue(detailstr, "contact_name"));

						mainobj.put("photo",
								jsonGet.getReturnValue(detailstr, "photo"));

						mainobj.put("phone",
								jsonGet.getReturnValue(detailstr, "phone"));

						mainobj.put("membermax",
								jsonGet.getReturnValue(detailstr, "member_max"));

						mainobj.put("subscribe",
								jsonGet.getReturnValue(detailstr, "subscribe"));

						mainobj.put("id",
								jsonGet.getReturnValue(detailstr, "_id"));

						mainobj.put(
								"thinkgoodnum",
								jsonGet.getReturnValue(detailstr, "think_good_num"));

						mainobj.put("status",
								jsonGet.getReturnValue(detailstr, "status"));

						mainobj.put("needcheck",
								jsonGet.getReturnValue(detailstr, "need_check"));

						mainobj.put(
								"participantsnum",
								jsonGet.getReturnValue(detailstr, "participants_num"));

						// Stored as the raw strings from the server. click compares them with
						// "false" to pick between the add and cancel requests, and the collect and
						// like handlers later overwrite them with "true" or "false".
						mainobj.put("hasCollected",
								jsonGet.getReturnValue(datastr, "HasCollected"));

						mainobj.put("hasThinkGood",
								jsonGet.getReturnValue(datastr, "HasThinkGood"));

						// The detail map must be the first element. Every action reads list.get(0)
						// for the id, name, status and flags.
						list.add(mainobj);

						// These raw server keys are kept unchanged in each comment map. click
						// reads _id, content, date, _userfk and reply_num from them when a comment
						// row is opened.
						String wordkey[] = { "_fk", "_userfk", "content",
								"date", "_id", "reply_num", "_at" };

						// The list that already holds the detail map is passed in and the result
						// replaces list, so comment maps follow index 0 in server order.
						list = jsonGet
								.getJSONArraytitle(list, datastr, wordkey,
										"word");

						if (personlist != null) {
							personlist.clear();
						}
						// personlist is static, so all instances of this screen share it. Each
						// detail load replaces it with the "participants" array of the detail,
						// keeping only _filefk, _id and nickname.
						personlist = new ArrayList<HashMap<String, Object>>();

						String personkey[] = { "_filefk", "_id", "nickname" };

						personlist = jsonGet.getJSONArraytitle(personlist,
								detailstr, personkey, "participants");

						bartitleTxt.setText(mainobj.get("name").toString());

						// A new adapter is built on every successful detail load.
						initlist();
					} else {
						// An error code is turned into text by ErrorReport and shown in a fresh
						// AlertWindow anchored to the title bar, after any earlier alert is
						// dismissed.
						if (alertpop != null) {
							alertpop.dismiss();
						}
						alertpop = new AlertWindow(
								SportDetailActivity.this,
								sportdetailtitlebar,
								ErrorReport.ErrorReportStr(jsonGet
										.getReturnValue(httpstr, "code")),
								false);
					}
				}

				break;

			// Case 1 is reached only when the request thread threw. The toast shows the client's
			// wrongstr.
			case 1:
					Toast.makeText(SportDetailActivity.this,
							urlclient.wrongstr,
							Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	private SportDetailAdapter adapater;
	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	public static ArrayList<HashMap<String, Object>> personlist = new ArrayList<HashMap<String, Object>>();

	private int pagenum = 1;

	@SuppressLint("HandlerLeak")
	Handler getmoretalkHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// 页面已销毁（onDestroy清空了控件）时不再处理应答
			if (sportdetailtitlebar == null) {
				return;
			}
			UrLClient urlclient = (UrLClient) msg.obj;
			stopload();

			switch (msg.what) {
			case 0:
				String httpstr = urlclient.getInput();

				if (httpstr != null && !httpstr.equals("")) {

					if (jsonGet.getReturnValue(httpstr, "success")
							.equals("1")) {

						String wordkey[] = { "_fk", "_userfk", "content",
								"date", "_id", "reply_num", "_at" };
						list = jsonGet.getJSONArraytitle(list, httpstr,
								wordkey, "data");

						adapater.setmoredata(list);
					} else {
						if (alertpop != null) {
							alertpop.dismiss();
						}
						alertpop = new AlertWindow(
								SportDetailActivity.this,
								sportdetailtitlebar,
								ErrorReport.ErrorReportStr(jsonGet
										.getReturnValue(httpstr, "code")),
								false);
					}
				}
				break;
			case 1:
											Toast.makeText(
											SportDetailActivity.this,
											urlclient.wrongstr,
											Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Setup order matters. setTitle assigns sportdetailtitlebar, the field every handler
		// null-checks, and the views must exist before listeners are attached and before the first
		// request can answer.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sport_detail);

		MyApplication.getInstance().addActivity(this);

		inflater = LayoutInflater.from(this);

		// Read once here and reused by the detail, more-comments and circle-share requests.
		sportid = getIntent().getStringExtra("sportid");

		setTitle();
		setUI();
		barleftbtn.setOnClickListener(new backclick());
		talksendbtn.setOnClickListener(new talksendclick());
		barrightbtn.setOnClickListener(new shareclick());
		// First load of the detail. Its reply builds the adapter through initlist.
		getsportdetail(UrlVO.sportdetail_Url + "?id=" + sportid);

	}

	/**
	 * Runs the request off the main thread and leaves every view change to getsportdetailHandler.
	 */
	private void getsportdetail(final String url) {
		new Thread() {
			@Override
			public void run() {
				// A message from obtainMessage starts with what equal to 0. So case 0 is chosen
				// unless an exception sets 1, and the handler's body checks decide what happens
				// next.
				Message msg = getsportdetailHandler.obtainMessage();

				try {
					// The client travels with the message (msg.obj), because the handler reads the
					// response body and wrongstr from it after the thread finishes. Each request
					// has its own client, so overlapping requests do not read each other's reply.
					UrLClient urlclient = new UrLClient();
					msg.obj = urlclient;
					String backstr = urlclient.getSendCookiesData(url,
							SportDetailActivity.this);
					if (backstr.equals("success")) {
						msg.what = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 1;
				}
				getsportdetailHandler.sendMessage(msg);
			}
		}.start();
	}

	private void setTitle() {
		// The title bar is inflated from its own layout and added into the sportdetailtitlebar
		// container. Its buttons and text are then looked up inside the inflated view.
		titlebar = (RelativeLayout) inflater.inflate(
				R.layout.sport_title_bar, null);

		sportdetailtitlebar = (RelativeLayout) findViewById(R.id.sportdetailtitlebar);

		sportdetailtitlebar.addView(titlebar);

		bartitleTxt = (TextView) titlebar.findViewById(R.id.bartitleTxt);
		barleftbtn = (Button) titlebar.findViewById(R.id.barleftbtn);
		barrightbtn = (Button) titlebar.findViewById(R.id.barrightbtn);
		wifiimg = (ImageView) titlebar.findViewById(R.id.wifiimg);

		barleftbtn.setBackgroundResource(R.drawable.back_btn);
		barrightbtn.setBackgroundResource(R.drawable.share_btn);

		// The title-bar icon reflects StaticData.hasxiawifi: wifion when it is true, wifiimg
		// otherwise.
		if (!StaticData.hasxiawifi) {
			wifiimg.setImageBitmap(StaticData.readBitMap(this,R.drawable.wifiimg));
		} else {
			wifiimg.setImageBitmap(StaticData.readBitMap(this,R.drawable.wifion));
		}

		// The StaticData scaling helpers are given fixed size pairs for each title-bar view.
		StaticData.buttonnowscale(barleftbtn, 88, 120);
		StaticData.buttonnowscale(barrightbtn, 88, 106);
		StaticData.imageviewnowscale(wifiimg, 88, 45);
		StaticData.relativeLayoutnowscale(sportdetailtitlebar, 88, 0);
	}

	private void setUI() {
		bartalkback = (LinearLayout) findViewById(R.id.bartalkback);
		talkaddbtn = (Button) findViewById(R.id.talkaddbtn);
		talkwriteback = (RelativeLayout) findViewById(R.id.talkwriteback);
		talkwriteTxt = (EditText) findViewById(R.id.talkwriteTxt);
		talksendbtn = (Button) findViewById(R.id.talksendbtn);

		StaticData.linearlayoutnowscale(bartalkback, 100, 0);
		StaticData.buttonnowscale(talkaddbtn, 100, 120);
		StaticData.relativeLayoutnowscale(talkwriteback, 65, 548);

		sportdetaillist = (XListView) findViewById(R.id.sportdetaillist);

		// Both gestures are enabled, and this activity receives them as the registered listener.
		sportdetaillist.setPullRefreshEnable(true);
		sportdetaillist.setPullLoadEnable(true);
		sportdetaillist.setXListViewListener(this);

	}

	private void initlist() {

		// A fresh adapter wraps the current list and personlist and calls back into this activity.
		adapater = new SportDetailAdapter(this, list, personlist, this);

		sportdetaillist.setAdapter(adapater);

		// 每次下拉刷新都重新请求，加载后不再跳过下一次
		isfrist = false;

	}

	/**
	 * Pull-to-refresh resets paging to page 1 and reloads the detail, which replaces both lists
	 * and the adapter.
	 */
	@Override
	public void onRefresh() {

		// initlist leaves isfrist false, so every pull-to-refresh reloads the detail
		if (isfrist) {
			stopload();
			isfrist = false;
		} else {
			pagenum = 1;
			getsportdetail(UrlVO.sportdetail_Url + "?id=" + sportid);
		}

	}

	/**
	 * pagenum is raised before the request, so after a load or refresh the first pull-up asks for
	 * page 2, the next for page 3, and so on.
	 */
	@Override
	public void onLoadMore() {
		pagenum++;
		gettalkdetail(UrlVO.getmoretalk_Url + "?id=" + sportid
				+ "&type=activity&page=" + pagenum);
	}

	/**
	 * Called by every handler except those for sending a comment and sharing to the circle. It
	 * ends both the refresh and the load-more animation and stamps the list header with the
	 * current time as year-month-day hour:minute.
	 */
	private void stopload() {

		sportdetaillist.stopRefresh();
		sportdetaillist.stopLoadMore();

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date curDate = new Date(System.currentTimeMillis());

		String nowdatestr = formatter.format(curDate);

		sportdetaillist.setRefreshTime(nowdatestr);
	}

	/**
	 * Same thread and message pattern as getsportdetail, but the reply goes to getmoretalkHandler.
	 */
	private void gettalkdetail(final String url) {
		new Thread() {
			@Override
			public void run() {
				Message msg = getmoretalkHandler.obtainMessage();

				try {
					UrLClient urlclient = new UrLClient();
					// 这次请求的client随消息交给Handler，两次请求互不覆盖
					msg.obj = urlclient;
					String backstr = urlclient.getSendCookiesData(url,
							SportDetailActivity.this);
					if (backstr.equals("success")) {
						msg.what = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 1;
				}
				getmoretalkHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * The back button returns thinktype to the caller. It is "" if the likes cancel out, otherwise
	 * the net direction of the toggles. onKeyDown does the same for the hardware back
	 * key, and the two must stay in step.
	 */
	private class backclick implements OnClickListener {

		@Override
		public void onClick(View v) {
			// The result carries thinktype under "type", and the reorder-to-front flag is added to
			// the result intent.
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.putExtra("type", thinktype);
			setResult(RESULT_OK, intent);

			finish();
		}

	}

	/**
	 * Opens the share popup anchored to the title bar.
	 */
	private class shareclick implements OnClickListener {

		@Override
		public void onClick(View v) {
			// 详情还没加载到时没有可分享的活动
			if (list.size() == 0) {
				return;
			}
			if (sharepop != null) {
				sharepop.dismiss();
			}
			sharepop = new SharePopWindow(SportDetailActivity.this,
					sportdetailtitlebar);
		}

	}

	private class talksendclick implements OnClickListener {

		@Override
		public void onClick(View v) {
			// The send button is disabled before anything else so a second tap cannot start a
			// second post. It is re-enabled here for blank input, or by sendtalkHandler once a
			// reply arrives.
			talksendbtn.setClickable(false);
			talksendbtn.setEnabled(false);

			// Input made only of spaces counts as empty, because the text is trimmed first. In
			// that case the keyboard is hidden and the focus moves to the title bar before the
			// toast.
			if (talkwriteTxt.getText().toString().trim().equals("")) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(getWindow().getDecorView()
							.getWindowToken(), 0);
				}
				sportdetailtitlebar.requestFocus();

				Toast.makeText(SportDetailActivity.this, "请输入评论内容",
						Toast.LENGTH_SHORT).show();
				talksendbtn.setClickable(true);
				talksendbtn.setEnabled(true);
			} else {
				sendtalk(UrlVO.createtalk_Url);
			}

		}

	}

	// 收藏
	private void collectsport(final String url) {
		new Thread() {
			@Override
			public void run() {
				Message msg = collectsportHandler.obtainMessage();

				try {
					UrLClient urlclient = new UrLClient();
					// 这次请求的client随消息交给Handler，两次请求互不覆盖
					msg.obj = urlclient;

					JSONObject obj = new JSONObject();
					obj.put("type", "activity");
					obj.put("id", list.get(0).get("id").toString());
					obj.put(
							"title",
							list.get(0).get("name").toString() + "[xkfg]"
									+ list.get(0).get("subscribe").toString());
					obj.put("picture", list.get(0).get("photo").toString());

					String backstr = urlclient.postsendCookiesData(url, obj,
							SportDetailActivity.this);

					if (backstr.equals("success")) {
						msg.what = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 1;
				}
				collectsportHandler.sendMessage(msg);
			}
		}.start();
	}

	// 取消收藏
	private void collectsportcancel(final String url) {
		new Thread() {
			@Override
			public void run() {
				Message msg = collectsportcancelHandler.obtainMessage();

				try {
					UrLClient urlclient = new UrLClient();
					// 这次请求的client随消息交给Handler，两次请求互不覆盖
					msg.obj = urlclient;

					String backstr = urlclient.getSendCookiesData(url,
							SportDetailActivity.this);

					if (backstr.equals("success")) {
						msg.what = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 1;
				}
				collectsportcancelHandler.sendMessage(msg);
			}
		}.start();
	}

	@SuppressLint("HandlerLeak")
	Handler collectsportHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// 页面已销毁（onDestroy清空了控件）时不再处理应答
			if (sportdetailtitlebar == null) {
				return;
			}
			UrLClient urlclient = (UrLClient) msg.obj;
			stopload();
			switch (msg.what) {
			case 0:
				String httpstr = urlclient.getInput();

				if (httpstr != null && !httpstr.equals("")) {

					if (jsonGet.getReturnValue(httpstr, "success")
							.equals("1")) {

						HashMap<String, Object> mainobj = new HashMap<String, Object>();
						// mainobj now refers to the map stored at index 0 itself, so the put
						// changes it in place and list.set stores the same map again.
						mainobj = list.get(0);

						mainobj.put("hasCollected", "true");

						list.set(0, mainobj);
						adapater.notifyDataSetChanged();

						if (alertpop != null) {
							alertpop.dismiss();
						}
						alertpop = new AlertWindow(SportDetailActivity.this,
								sportdetailtitlebar, "收藏成功", false);

					} else {

						if (alertpop != null) {
							alertpop.dismiss();
						}
						alertpop = new AlertWindow(
								SportDetailActivity.this,
								sportdetailtitlebar,
								ErrorReport.ErrorReportStr(jsonGet
										.getReturnValue(httpstr, "code")),
								false);

					}
				}

				break;

			case 1:
				Toast.makeText(
						SportDetailActivity.this,
						urlclient.wrongstr,
						Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@SuppressLint("HandlerLeak")
	Handler collectsportcancelHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// 页面已销毁（onDestroy清空了控件）时不再处理应答
			if (sportdetailtitlebar == null) {
				return;
			}
			UrLClient urlclient = (UrLClient) msg.obj;
			stopload();
			switch (msg.what) {
			case 0:
				String httpstr = urlclient.getInput();

				if (httpstr != null && !httpstr.equals("")) {

					if (jsonGet.getReturnValue(httpstr, "success")
							.equals("1")) {

						HashMap<String, Object> mainobj = new HashMap<String, Object>();
						mainobj = list.get(0);
						mainobj.put("hasCollected", "false");
						list.set(0, mainobj);
						adapater.notifyDataSetChanged();

						if (alertpop != null) {
							alertpop.dismiss();
						}
						alertpop = new AlertWindow(SportDetailActivity.this,
								sportdetailtitlebar, "取消收藏成功", false);

					} else {

						if (alertpop != null) {
							alertpop.dismiss();
						}
						alertpop = new AlertWindow(
								SportDetailActivity.this,
								sportdetailtitlebar,
								ErrorReport.ErrorReportStr(jsonGet
										.getReturnValue(httpstr, "code")),
								false);

					}
				}

				break;

			case 1:
				Toast.makeText(
						SportDetailActivity.this,
						urlclient.wrongstr,
						Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Holds "add" or "minus", the net change of the like toggles ("" when they cancel out), and is
	 * returned to the calling screen on back.
	 */
	private String thinktype = "";

	// 赞
	private void thinkgoodsport(final String url) {
		new Thread() {
			@Override
			public void run() {
				Message msg = thinkgoodsportHandler.obtainMessage();

				try {
					UrLClient urlclient = new UrLClient();
					// 这次请求的client随消息交给Handler，两次请求互不覆盖
					msg.obj = urlclient;

					String backstr = urlclient.getSendCookiesData(url,
							SportDetailActivity.this);

					if (backstr.equals("success")) {
						msg.what = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 1;
				}
				thinkgoodsportHandler.sendMessage(msg);
			}
		}.start();
	}

	// 取消赞
	private void thinkgoodsportcancel(final String url) {
		new Thread() {
			@Override
			public void run() {
				Message msg = thinkgoodsportcancelHandler.obtainMessage();

				try {
					UrLClient urlclient = new UrLClient();
					// 这次请求的client随消息交给Handler，两次请求互不覆盖
					msg.obj = urlclient;

					String backstr = urlclient.getSendCookiesData(url,
							SportDetailActivity.this);

					if (backstr.equals("success")) {
						msg.what = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 1;
				}
				thinkgoodsportcancelHandler.sendMessage(msg);
			}
		}.start();
	}

	@SuppressLint("HandlerLeak")
	Handler thinkgoodsportHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// 页面已销毁（onDestroy清空了控件）时不再处理应答
			if (sportdetailtitlebar == null) {
				return;
			}
			UrLClient urlclient = (UrLClient) msg.obj;
			stopload();
			switch (msg.what) {
			case 0:
				String httpstr = urlclient.getInput();

				if (httpstr != null && !httpstr.equals("")) {

					if (jsonGet.getReturnValue(httpstr, "success")
							.equals("1")) {

						HashMap<String, Object> mainobj = new HashMap<String, Object>();
						mainobj = list.get(0);
						mainobj.put("hasThinkGood", "true");
						mainobj.put(
								"thinkgoodnum",
								Integer.valueOf(
										list.get(0).get("thinkgoodnum")
												.toString()) + 1);
						list.set(0, mainobj);
						adapater.notifyDataSetChanged();
						// A like cancels a pending "minus" back to ""; otherwise the net change is
						// "add".
						thinktype = thinktype.equals("minus") ? "" : "add";
					} else {

						if (alertpop != null) {
							alertpop.dismiss();
						}
						alertpop = new AlertWindow(
								SportDetailActivity.this,
								sportdetailtitlebar,
								ErrorReport.ErrorReportStr(jsonGet
										.getReturnValue(httpstr, "code")),
								false);

					}
				}

				break;

			case 1:
					Toast.makeText(SportDetailActivity.this,
							urlclient.wrongstr,
							Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@SuppressLint("HandlerLeak")
	Handler thinkgoodsportcancelHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// 页面已销毁（onDestroy清空了控件）时不再处理应答
			if (sportdetailtitlebar == null) {
				return;
			}
			UrLClient urlclient = (UrLClient) msg.obj;
			stopload();
			switch (msg.what) {
			case 0:
				String httpstr = urlclient.getInput();

				if (httpstr != null && !httpstr.equals("")) {

					if (jsonGet.getReturnValue(httpstr, "success")
							.equals("1")) {

						HashMap<String, Object> mainobj = new HashMap<String, Object>();
						mainobj = list.get(0);
						mainobj.put("hasThinkGood", "false");
						mainobj.put(
								"thinkgoodnum",
								Integer.valueOf(
										list.get(0).get("thinkgoodnum")
												.toString()) - 1);
						list.set(0, mainobj);
						adapater.notifyDataSetChanged();
						// An unlike cancels a pending "add" back to ""; otherwise the net change
						// is "minus".
						thinktype = thinktype.equals("add") ? "" : "minus";
					} else {

						if (alertpop != null) {
							alertpop.dismiss();
						}
						alertpop = new AlertWindow(
								SportDetailActivity.this,
								sportdetailtitlebar,
								ErrorReport.ErrorReportStr(jsonGet
										.getReturnValue(httpstr, "code")),
								false);
					}
				}

				break;

			case 1:
					Toast.makeText(
							SportDetailActivity.this,
							urlclient.wrongstr,
							Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	// 报名
	private void attendsport(final String url) {
		new Thread() {
			@Override
			public void run() {
				Message msg = attendsportHandler.obtainMessage();

				try {
					UrLClient urlclient = new UrLClient();
					// 这次请求的client随消息交给Handler，两次请求互不覆盖
					msg.obj = urlclient;

					JSONObject obj = new JSONObject();
					obj.put("id", list.get(0).get("id").toString());
					obj.put("au_content", list.get(0).get("name").toString());
					
					String backstr = urlclient.postsendCookiesData(url, obj,
							SportDetailActivity.this);

					if (backstr.equals("success")) {
						msg.what = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 1;
				}
				attendsportHandler.sendMessage(msg);
			}
		}.start();
	}

	// 退出
	private void outsport(final String url) {
		new Thread() {
			@Override
			public void run() {
				Message msg = outsportHandler.obtainMessage();

				try {
					UrLClient urlclient = new UrLClient();
					// 这次请求的client随消息交给Handler，两次请求互不覆盖
					msg.obj = urlclient;

					String backstr = urlclient.getSendCookiesData(url,
							SportDetailActivity.this);

					if (backstr.equals("success")) {
						msg.what = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 1;
				}
				outsportHandler.sendMessage(msg);
			}
		}.start();
	}

	@SuppressLint("HandlerLeak")
	Handler attendsportHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// 页面已销毁（onDestroy清空了控件）时不再处理应答
			if (sportdetailtitlebar == null) {
				return;
			}
			UrLClient urlclient = (UrLClient) msg.obj;
			stopload();
			switch (msg.what) {
			case 0:
				String httpstr = urlclient.getInput();

				if (httpstr != null && !httpstr.equals("")) {

					if (jsonGet.getReturnValue(httpstr, "success")
							.equals("1")) {
						if (jsonGet.getReturnValue(httpstr, "need_check")
								.equals("true")) {
							HashMap<String, Object> mainobj = new HashMap<String, Object>();
							mainobj = list.get(0);
							mainobj.put("status", "5");
							list.set(0, mainobj);

							if (alertpop != null) {
								alertpop.dismiss();
							}
							alertpop = new AlertWindow(
									SportDetailActivity.this,
									sportdetailtitlebar, "报名参加成功，等待审核",
									false);
						} else {
							HashMap<String, Object> personmap = new HashMap<String, Object>();
							personmap.put(
									"_filefk",
									UrlVO.getShareData("photo",
											SportDetailActivity.this));
							personmap.put(
									"_id",
									UrlVO.getShareData("personid",
											SportDetailActivity.this));
							personmap.put("nickname", UrlVO.getShareData(
									"nickname", SportDetailActivity.this));
							personlist.add(personmap);

							if (alertpop != null) {
								alertpop.dismiss();
							}
							alertpop = new AlertWindow(
									SportDetailActivity.this,
									sportdetailtitlebar, "报名参加成功",
									false);
						}

						// A single notifyDataSetChanged serves both branches, after status or
						// personlist has changed.
						adapater.notifyDataSetChanged();
					} else {

						if (alertpop != null) {
							alertpop.dismiss();
						}
						alertpop = new AlertWindow(
								SportDetailActivity.this,
								sportdetailtitlebar,
								ErrorReport.ErrorReportStr(jsonGet
										.getReturnValue(httpstr, "code")),
								false);
					}
				}

				break;

			case 1:
					Toast.makeText(SportDetailActivity.this,
							urlclient.wrongstr,
							Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@SuppressLint("HandlerLeak")
	Handler outsportHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// 页面已销毁（onDestroy清空了控件）时不再处理应答
			if (sportdetailtitlebar == null) {
				return;
			}
			UrLClient urlclient = (UrLClient) msg.obj;
			stopload();
			switch (msg.what) {
			case 0:
				String httpstr = urlclient.getInput();

				if (httpstr != null && !httpstr.equals("")) {

					if (jsonGet.getReturnValue(httpstr, "success")
							.equals("1")) {

						int tag = 0;
						for (int j = 0; j < personlist.size(); j++) {
							if (UrlVO.getShareData("personid",
									SportDetailActivity.this).equals(
									personlist.get(j).get("_id"))) {
								tag = j;
							}
						}

						personlist.remove(tag);
						adapater.notifyDataSetChanged();

						if (alertpop != null) {
							alertpop.dismiss();
						}
						alertpop = new AlertWindow(SportDetailActivity.this,
								sportdetailtitlebar, "退出活动成功", false);

					} else {

						if (alertpop != null) {
							alertpop.dismiss();
						}
						alertpop = new AlertWindow(
								SportDetailActivity.this,
								sportdetailtitlebar,
								ErrorReport.ErrorReportStr(jsonGet
										.getReturnValue(httpstr, "code")),
								false);

					}
				}

				break;

			case 1:
				Toast.makeText(SportDetailActivity.this,
						urlclient.wrongstr,
						Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	// 更改活动状态
	private void changesportstate(final String url) {
		new Thread() {
			@Override
			public void run() {
				Message msg = changesportHandler.obtainMessage();

				try {
					UrLClient urlclient = new UrLClient();
					// 这次请求的client随消息交给Handler，两次请求互不覆盖
					msg.obj = urlclient;

					String backstr = urlclient.getSendCookiesData(url,
							SportDetailActivity.this);

					if (backstr.equals("success")) {
						msg.what = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 1;
				}
				changesportHandler.sendMessage(msg);
			}
		}.start();
	}

	@SuppressLint("HandlerLeak")
	Handler changesportHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// 页面已销毁（onDestroy清空了控件）时不再处理应答
			if (sportdetailtitlebar == null) {
				return;
			}
			UrLClient urlclient = (UrLClient) msg.obj;
			stopload();
			switch (msg.what) {
			case 0:
				String httpstr = urlclient.getInput();

				if (httpstr != null && !httpstr.equals("")) {

					if (jsonGet.getReturnValue(httpstr, "success")
							.equals("1")) {
						HashMap<String, Object> mainobj = new HashMap<String, Object>();
						mainobj = list.get(0);
						mainobj.put("status", changestate);
						list.set(0, mainobj);
						adapater.notifyDataSetChanged();

						if (alertpop != null) {
							alertpop.dismiss();
						}
						if (changestate.equals("2")) {
							alertpop = new AlertWindow(
									SportDetailActivity.this,
									sportdetailtitlebar, "活动已开始", false);
						} else {
							alertpop = new AlertWindow(
									SportDetailActivity.this,
									sportdetailtitlebar, "活动已解散", false);
						}

					} else {
						if (alertpop != null) {
							alertpop.dismiss();
						}
						alertpop = new AlertWindow(
								SportDetailActivity.this,
								sportdetailtitlebar,
								ErrorReport.ErrorReportStr(jsonGet
										.getReturnValue(httpstr, "code")),
								false);

					}
				}

				break;

			case 1:
					Toast.makeText(SportDetailActivity.this,
							urlclient.wrongstr,
							Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Sent as remind_user_id with every new comment.
	 */
	JSONArray names = new JSONArray();

	/**
	 * Posts the trimmed text of the input box as a comment on this activity, along with the names
	 * array.
	 */
	private void sendtalk(final String url) {
		new Thread() {
			@Override
			public void run() {
				Message msg = sendtalkHandler.obtainMessage();

				try {
					UrLClient urlclient = new UrLClient();
					// 这次请求的client随消息交给Handler，两次请求互不覆盖
					msg.obj = urlclient;

					JSONObject obj = new JSONObject();
					obj.put("type", "activity");
					obj.put("id", list.get(0).get("id").toString());
					obj.put("remind_user_id", names);
					obj.put("content", talkwriteTxt.getText().toString().trim());

					String backstr = urlclient.postsendCookiesData(url, obj,
							SportDetailActivity.this);

					if (backstr.equals("success")) {
						msg.what = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 1;
				}
				sendtalkHandler.sendMessage(msg);
			}
		}.start();
	}

	@SuppressLint("HandlerLeak")
	Handler sendtalkHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// 页面已销毁（onDestroy清空了控件）时不再处理应答
			if (sportdetailtitlebar == null) {
				return;
			}
			UrLClient urlclient = (UrLClient) msg.obj;
			switch (msg.what) {
			case 0:
				String httpstr = urlclient.getInput();

				if (httpstr != null && !httpstr.equals("")) {

					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.hideSoftInputFromWindow(getWindow()
								.getDecorView().getWindowToken(), 0);
					}
					sportdetailtitlebar.requestFocus();

					if (jsonGet.getReturnValue(httpstr, "success")
							.equals("1")) {
						talkwriteTxt.setText("");
						talksendbtn.setClickable(true);
						talksendbtn.setEnabled(true);

						getsportdetail(UrlVO.sportdetail_Url + "?id=" + sportid);
					} else {
						talksendbtn.setClickable(true);
						talksendbtn.setEnabled(true);

						if (alertpop != null) {
							alertpop.dismiss();
						}
						alertpop = new AlertWindow(
								SportDetailActivity.this,
								sportdetailtitlebar,
								ErrorReport.ErrorReportStr(jsonGet
										.getReturnValue(httpstr, "code")),
								false);
					}
				}

				break;

			case 1:
				// The button is re-enabled here too, so a failed network call never leaves sending
				// blocked.
				talksendbtn.setClickable(true);
				talksendbtn.setEnabled(true);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(getWindow()
							.getDecorView().getWindowToken(), 0);
				}
				sportdetailtitlebar.requestFocus();
				Toast.makeText(SportDetailActivity.this,
						urlclient.wrongstr,
						Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void click(View v) {

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(getWindow().getDecorView()
					.getWindowToken(), 0);
		}
		sportdetailtitlebar.requestFocus();

		switch (v.getId()) {
		case R.id.sportdtopimg:
			if (photopop != null) {
				photopop.dismiss();
			}
			photopop = new PhotoPopWindow(SportDetailActivity.this,
					titlebar);
			break;
		case R.id.sportdcollectbtn:
			// Both flags are compared as text, so only the exact string "false" picks the add
			// request and any other value picks the cancel request.
			if (list.get(0).get("hasCollected").toString().equals("false")) {
				collectsport(UrlVO.collect_Url);
			} else {
				collectsportcancel(UrlVO.collectcancel_Url + "?id="
						+ list.get(0).get("id").toString());
			}
			break;
		case R.id.sportdheartbtn:

			if (list.get(0).get("hasThinkGood").toString().equals("false")) {
				thinkgoodsport(UrlVO.sportthinkgood_Url + "?id="
						+ list.get(0).get("id").toString());
			} else {
				thinkgoodsportcancel(UrlVO.sportthinkgoodcancel_Url + "?id="
						+ list.get(0).get("id").toString());
			}
			break;
		case R.id.sportdjoinbtn:
			// The owner, meaning userfk equals the stored personid, changes the activity status:
			// "1" requests 2 and any other status requests 0. Anyone else can join while the
			// status is "1", or leave if already listed. Status "2" only allows leaving, and other
			// statuses do nothing.
			if (list.get(0).get("userfk").toString()
					.equals(UrlVO.getShareData("personid", this))) {
				if (list.get(0).get("status").equals("1")) {
					changestate = "2";
					changesportstate(UrlVO.changesport_Url + "?id="
							+ list.get(0).get("id").toString() + "&status=2");
				} else {
					changestate = "0";
					changesportstate(UrlVO.changesport_Url + "?id="
							+ list.get(0).get("id").toString() + "&status=0");
				}
			} else {
				if (list.get(0).get("status").equals("1")) {
					boolean isattend = false;
					// Membership is decided by scanning the static personlist for the stored
					// personid, as loaded by the last detail request or changed by the join and
					// leave handlers since.
					for (int j = 0; j < personlist.size(); j++) {
						if (UrlVO.getShareData("personid", this).equals(
								personlist.get(j).get("_id"))) {
							isattend = true;
						}
					}
					if (!isattend) {
						attendsport(UrlVO.attendsport_Url);
					} else {
						outsport(UrlVO.outsport_Url + "?id="
								+ list.get(0).get("id").toString());
					}
				} else if (list.get(0).get("status").equals("2")) {
					outsport(UrlVO.outsport_Url + "?id="
							+ list.get(0).get("id").toString());
				}
			}
			break;
		case R.id.sportdotherbtn:

			// Every detail field goes to the edit screen as a string extra. It is started for
			// EDIT_SPORT so onActivityResult reloads the detail afterwards.
			Intent editIntent = new Intent(this, EditSportActivity.class);
			editIntent.putExtra("sportid", list.get(0).get("id").toString());
			editIntent.putExtra("sportname", list.get(0).get("name")
					.toString());
			editIntent.putExtra("sporttype", list.get(0).get("type")
					.toString());
			editIntent.putExtra("sportstartdate", list.get(0).get("startdate")
					.toString());
			editIntent.putExtra("sportenddate", list.get(0).get("enddate")
					.toString());
			editIntent.putExtra("sportaddress", list.get(0).get("address")
					.toString());
			editIntent.putExtra("sportcost", list.get(0).get("cost").toString());
			editIntent.putExtra("sportcontactname", list.get(0)
					.get("contactname").toString());
			editIntent.putExtra("photoidstr", list.get(0).get("photo")
					.toString());
			editIntent.putExtra("sportphone", list.get(0).get("phone")
					.toString());
			editIntent.putExtra("sportmembermax", list.get(0).get("membermax")
					.toString());
			editIntent.putExtra("sportsubscribe", list.get(0).get("subscribe")
					.toString());
			editIntent.putExtra("sportneedcheck", list.get(0).get("needcheck")
					.toString());
			editIntent.putExtra("sportstate", list.get(0).get("status")
					.toString());
			this.startActivityForResult(editIntent, EDIT_SPORT);

			break;

		case R.id.sportdpeoplecontent:
			// No extras are passed; the participants are reachable through the public static
			// personlist.
			Intent intent = new Intent(this, SportMemberActivity.class);
			this.startActivity(intent);
			break;

		case R.id.sportdetail2content:
			// The row view's tag holds the comment's index in list. It is kept in nowreplypos so
			// onActivityResult can update that same map.
			int tag = Integer.valueOf(v.getTag().toString());
			nowreplypos = tag;
			Intent talkIntent = new Intent(this, TalkDetailActivity.class);
			talkIntent.putExtra("talkid", list.get(tag).get("_id").toString());
			talkIntent
					.putExtra("talkcontent", list.get(tag).get("content").toString());
			talkIntent.putExtra("talktime", list.get(tag).get("date").toString());
			talkIntent.putExtra("user", list.get(tag).get("_userfk").toString());
			talkIntent.putExtra("replynum", list.get(tag).get("reply_num").toString());
			this.startActivityForResult(talkIntent, 2);
			break;
		}

	}

	/**
	 * The status most recently requested by click, read by changesportHandler once the reply
	 * arrives.
	 */
	private String changestate = "";

	/**
	 * Index in list of the comment last opened. The result with request code 2 updates this entry.
	 */
	private int nowreplypos;

	/**
	 * A full-screen popup that shows itself at the top of the anchor as soon as it is built. It
	 * offers sharing to the circle, sharing to friends and cancel.
	 */
	public class SharePopWindow extends PopupWindow {

		private LinearLayout sharecriclebtn, sharefriendbtn;
		private Button sharecancelbtn;
		private ImageView sharecricleimg, sharefirendimg;
		private TextView sharecricleTxt, sharefriendTxt;

		public SharePopWindow(Context mContext, View parent) {

			super(parent);

			View view = View.inflate(mContext, R.layout.share_pop_window, null);

			setWidth(LayoutParams.FILL_PARENT);
			setHeight(LayoutParams.FILL_PARENT);
			setFocusable(true);
			setOutsideTouchable(true);

			setContentView(view);
			showAtLocation(parent, Gravity.TOP, 0, 0);
			update();

			sharecriclebtn = (LinearLayout) view
					.findViewById(R.id.sharecriclebtn);
			sharefriendbtn = (LinearLayout) view
					.findViewById(R.id.sharefriendbtn);
			sharecancelbtn = (Button) view.findViewById(R.id.sharecancelbtn);
			sharecricleimg = (ImageView) view.findViewById(R.id.sharecricleimg);
			sharefirendimg = (ImageView) view.findViewById(R.id.sharefirendimg);
			sharecricleTxt = (TextView) view.findViewById(R.id.sharecricleTxt);
			sharefriendTxt = (TextView) view.findViewById(R.id.sharefriendTxt);

			StaticData.linearlayoutnowscale(sharecriclebtn, 92, 448);
			StaticData.linearlayoutnowscale(sharefriendbtn, 92, 448);
			StaticData.buttonnowscale(sharecancelbtn, 92, 448);
			StaticData.imageviewnowscale(sharecricleimg, 49, 71);
			StaticData.imageviewnowscale(sharefirendimg, 49, 71);

			sharecricleTxt.setTypeface(StaticData.getTypeface());
			sharefriendTxt.setTypeface(StaticData.getTypeface());
			sharecancelbtn.setTypeface(StaticData.getTypeface());

			// only the creator of the activity may share it to the circle
			if (list.get(0).get("userfk").toString()
					.equals(UrlVO.getShareData("personid", SportDetailActivity.this))) {
				sharecriclebtn.setVisibility(View.VISIBLE);
			} else {
				sharecriclebtn.setVisibility(View.GONE);
			}

			sharecriclebtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
					sendxiaurl(UrlVO.createcircle_Url);

				}
			});

			sharefriendbtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
					// The friend picker receives the activity id and name.
					Intent intent = new Intent(SportDetailActivity.this,
							SelectFriendActivity.class);
					intent.putExtra("sportid", list.get(0).get("id").toString());
					intent.putExtra("sportname", list.get(0).get("name")
							.toString());
					startActivity(intent);
				}
			});

			sharecancelbtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}

	}

	/**
	 * Both fields are put as they are into the circle-share request body.
	 */
	private JSONObject locobj;
	private JSONArray imgurlarr = new JSONArray();

	/**
	 * Posts a circle entry: the images array, type "activity", the content made of sportid, the
	 * "[xkfg]" marker and the name, the location object and a range of 2.
	 */
	private void sendxiaurl(final String url) {
		new Thread() {
			@Override
			public void run() {
				Message msg = sendcircleHandler.obtainMessage();

				try {
					UrLClient urlclient = new UrLClient();
					// 这次请求的client随消息交给Handler，两次请求互不覆盖
					msg.obj = urlclient;

					JSONObject obj = new JSONObject();
					obj.put("image", imgurlarr);
					obj.put("type", "activity");
					obj.put("content",
							sportid + "[xkfg]" + list.get(0).get("name").toString());
					obj.put("location", locobj);
					obj.put("range", 2);
					String backstr = urlclient.postsendCookiesData(url, obj,
							SportDetailActivity.this);

					if (backstr.equals("success")) {
						msg.what = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 1;
				}
				sendcircleHandler.sendMessage(msg);
			}
		}.start();
	}

	@SuppressLint("HandlerLeak")
	Handler sendcircleHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// 页面已销毁（onDestroy清空了控件）时不再处理应答
			if (sportdetailtitlebar == null) {
				return;
			}
			UrLClient urlclient = (UrLClient) msg.obj;
			switch (msg.what) {
			case 0:
				String httpstr = urlclient.getInput();
				if (httpstr != null && !httpstr.equals("")) {
					if (jsonGet.getReturnValue(httpstr, "success")
							.equals("1")) {
						if (alertpop != null) {
							alertpop.dismiss();
						}
						alertpop = new AlertWindow(SportDetailActivity.this,
								sportdetailtitlebar, "分享虾圈成功", false);

					} else {
						if (alertpop != null) {
							alertpop.dismiss();
						}
						alertpop = new AlertWindow(
								SportDetailActivity.this,
								sportdetailtitlebar,
								ErrorReport.ErrorReportStr(jsonGet
										.getReturnValue(httpstr, "code")),
								false);

					}
				}
				break;

			case 1:
					Toast.makeText(SportDetailActivity.this,
							urlclient.wrongstr,
							Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * A full-screen popup showing the activity photo in a GestureImageView. The image is loaded
	 * from the image URL built from the photo id in the detail map. A tap dismisses it, and a long
	 * press offers to save what is shown.
	 */
	public class PhotoPopWindow extends PopupWindow {
		private GestureImageView touxiangbig;

		public PhotoPopWindow(Context mContext, View parent) {
			super(parent);

			View view = View.inflate(mContext, R.layout.touxiang_pop_window,
					null);

			setWidth(LayoutParams.FILL_PARENT);
			setHeight(LayoutParams.FILL_PARENT);
			setFocusable(true);
			setOutsideTouchable(false);

			setContentView(view);
			setBackgroundDrawable(getResources().getDrawable(R.drawable.popback));
			showAtLocation(parent, Gravity.TOP, 0, 0);
			update();
			// A new relative File named after the current time in milliseconds is created for
			// every popup and handed to the image loader with the URL.
			mfile = new File(System.currentTimeMillis() + ".jpg");
			touxiangbig = (GestureImageView) view
					.findViewById(R.id.touxiangbig);

			String imageurl = UrlVO.Host_Url + UrlVO.getimg_Url + "?id="
					+ list.get(0).get("photo").toString();

			AsyncImageLoader.setImageViewOtherFromUrl(SportDetailActivity.this,imageurl, touxiangbig, mfile);

			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});

			touxiangbig.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			touxiangbig.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {

					// The picture is copied from the view's drawing cache, built just before, so
					// SaveWindow saves the image as currently drawn, including any zoom.
					v.buildDrawingCache();
					Bitmap obmp = Bitmap
							.createBitmap(v.getDrawingCache());

					if (savepop != null) {
						savepop.dismiss();
					}
					savepop = new SaveWindow(SportDetailActivity.this,
							titlebar, obmp);

					return true;
				}
			});
		}
	}

	private File mfile;

	/**
	 * A confirm popup reusing the alert layout. Confirming saves the bitmap, and tapping outside
	 * the dialog content dismisses it without saving.
	 */
	public class SaveWindow extends PopupWindow {

		private LinearLayout alertcontent;
		private TextView poppayTxt;
		private Button poppaysurebtn;

		public SaveWindow(Context mContext, View parent, final Bitmap obmp) {

			super(parent);

			View view = View.inflate(mContext, R.layout.alert_pop_window, null);

			setWidth(LayoutParams.FILL_PARENT);
			setHeight(LayoutParams.FILL_PARENT);
			setFocusable(true);
			setOutsideTouchable(false);

			setContentView(view);
			showAtLocation(parent, Gravity.TOP, 0, 0);
			update();

			alertcontent = (LinearLayout) view
					.findViewById(R.id.alertcontent);
			poppayTxt = (TextView) view.findViewById(R.id.poppayTxt);
			poppaysurebtn = (Button) view.findViewById(R.id.poppaysurebtn);

			poppayTxt.setText("是否保存图片");

			StaticData.linearlayoutnowscale(alertcontent, 264,
					584);

			StaticData.buttonnowscale(poppaysurebtn, 66, 390);

			poppaysurebtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The target folder under external storage is created, with any parents, when
					// it is missing. Each save then gets a new file named after the current time
					// in milliseconds.
					File file = new File(Environment.getExternalStorageDirectory()+"/Xiake");
					if(!file.exists()){
						file.mkdirs();
					}
					
					File newfile = new File(Environment.getExternalStorageDirectory()+"/Xiake/"+System.currentTimeMillis()+".jpg");
					StaticData.savePic(obmp, newfile.getPath(), SportDetailActivity.this);
					dismiss();
				}
			});

			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// An EDIT_SPORT result reloads the detail whatever resultCode is.
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == EDIT_SPORT) {
			// 处理返回数据
			getsportdetail(UrlVO.sportdetail_Url + "?id=" + sportid);
		}

		if (requestCode == 2) {
			// 处理返回数据
			String reply = data.getStringExtra("replynum");

			HashMap<String, Object> replymap = new HashMap<String, Object>();
			replymap = list.get(nowreplypos);
			replymap.put("reply_num", reply);

			list.set(nowreplypos, replymap);
			adapater.notifyDataSetChanged();

			sportdetaillist.setSelection(nowreplypos);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.putExtra("type", thinktype);
			setResult(RESULT_OK, intent);

			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		// Drops replies already queued for all eleven handlers. For example, opening the edit
		// screen discards a detail reply that had not been handled yet, while messages sent later
		// still arrive.
		getsportdetailHandler.removeCallbacksAndMessages(null);
		collectsportHandler.removeCallbacksAndMessages(null);
		collectsportcancelHandler.removeCallbacksAndMessages(null);
		thinkgoodsportHandler.removeCallbacksAndMessages(null);
		thinkgoodsportcancelHandler.removeCallbacksAndMessages(null);
		attendsportHandler.removeCallbacksAndMessages(null);
		outsportHandler.removeCallbacksAndMessages(null);
		changesportHandler.removeCallbacksAndMessages(null);
		sendtalkHandler.removeCallbacksAndMessages(null);
		getmoretalkHandler.removeCallbacksAndMessages(null);
		sendcircleHandler.removeCallbacksAndMessages(null);
		System.gc();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Queued replies are dropped first. Nulling sportdetailtitlebar then makes every handler
		// return at once for any reply that still comes in after this.
		getsportdetailHandler.removeCallbacksAndMessages(null);
		collectsportHandler.removeCallbacksAndMessages(null);
		collectsportcancelHandler.removeCallbacksAndMessages(null);
		thinkgoodsportHandler.removeCallbacksAndMessages(null);
		thinkgoodsportcancelHandler.removeCallbacksAndMessages(null);
		attendsportHandler.removeCallbacksAndMessages(null);
		outsportHandler.removeCallbacksAndMessages(null);
		changesportHandler.removeCallbacksAndMessages(null);
		sendtalkHandler.removeCallbacksAndMessages(null);
		getmoretalkHandler.removeCallbacksAndMessages(null);
		sendcircleHandler.removeCallbacksAndMessages(null);
		sportdetailtitlebar.removeAllViews();
		sportdetailtitlebar = null;
		bartalkback = null;
		talkaddbtn = null;
		talkwriteback = null;
		talkwriteTxt = null;
		talksendbtn = null;
		if (list != null) {
			list.clear();
			list = null;
		}

		adapater = null;
		sportdetaillist = null;
		// Swaps in an empty layout so the detail views are no longer attached to the window.
		setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();
	}
}
