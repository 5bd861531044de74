/*
 * Shows the user's chat contacts as a checklist and shares an activity, whose id and name arrive
 * in the launching Intent, with the checked ones. In onCreate, loadAndShowData reads contact ids
 * from the chat SDK on a worker thread. getfriendlist posts those ids to the server, and
 * getfriendlistHandler turns the reply into SortModel rows. It also caches the contacts in memory
 * and in the database, then calls initmyattentionlist to bind a pinyin-sorted list headed by a
 * "select all" row. click toggles each row's isdelete flag (1 means checked), and sendclick passes
 * the checked ids to shareSport, whose reply shareHandler reports. Both request threads overwrite
 * the shared urlclient field, which the handlers then read, and onDestroy nulls
 * selectfriendttitlebar as the flag that stops late replies.
 */
package com.drarovan.xiakeschool;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;
import com.drarovan.adapterpackage.SelectFriendAdapter;
import com.drarovan.chatpackage.DemoHXSDKHelper;
import com.drarovan.chatpackage.controller.HXSDKHelper;
import com.drarovan.chatpackage.db.UserDao;
import com.drarovan.chatpackage.domain.User;
import com.drarovan.staticPackage.AlertWindow;
import com.drarovan.staticPackage.CharacterParser;
import com.drarovan.staticPackage.MyApplication;
import com.drarovan.staticPackage.PinyinComparator;
import com.drarovan.staticPackage.SortModel;
import com.drarovan.staticPackage.StaticData;
import com.drarovan.urlget.ErrorReport;
import com.drarovan.urlget.Json;
import com.drarovan.urlget.UrLClient;
import com.drarovan.urlget.UrlVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements SelectFriendAdapter.Callback so the adapter, which receives this activity as its
 * callback, can hand row and button taps back to click().
 */
public class SelectFriendActivity extends BaseActivity implements SelectFriendAdapter.Callback {
	private LayoutInflater inflater;
	private AlertWindow alertpop;

	private RelativeLayout titlebar;
	// 界面控件
	private ListView selectfriendviewlist;
	private TextView bartitleTxt;
	private RelativeLayout selectfriendttitlebar;
	private Button barleftbtn, barrightbtn;
	private ImageView wifiimg;
	private UrLClient urlclient;
	private ProgressDialog dialog;

	private SelectFriendAdapter selectfriendAdapter;
	/**
	 * Contact user names, rebuilt on the UI thread in loadAndShowData and sent under the "id" key
	 * by getfriendlist.
	 */
	private JSONArray friendarr;
	/**
	 * Rebuilt on every send tap from the rows whose isdelete is 1, then sent under "au_userfk" by
	 * shareSport.
	 */
	private JSONArray sharemember;

	/**
	 * Adapter-bound rows: index 0 is the "select all" header, and the rest are sorted by pinyin
	 * initial. It stays null until initmyattentionlist first runs.
	 */
	private List<SortModel> SourceDateList;

	// 首字母查询类
	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;

	private Integer tag;

	private int currentID = -1;
	// 下面是意图传来的值
	private String sportid ;
	private String sportname ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_friend);
		MyApplication.getInstance().addActivity(this);
		inflater = LayoutInflater.from(this);
		Intent i = getIntent();
		sportid = i.getStringExtra("sportid");
		sportname = i.getStringExtra("sportname");
		// setTitle assigns barleftbtn and barrightbtn, so it must run before the two listeners
		// below are attached.
		setTitle();
		setUI();
		barleftbtn.setOnClickListener(new backclick());
		barrightbtn.setOnClickListener(new sendclick());
		EMChatManager.getInstance().getChatOptions().setUseRoster(true);
		loadAndShowData();
	}

	private void loadAndShowData() {
		new Thread(new Runnable() {
			public void run() {
				try {
					// 获取所有好友的username(用户id)列表
					final List<String> usernames = EMContactManager.getInstance().getContactUserNames();
					runOnUiThread(new Runnable() {
						public void run() {
							// 页面已销毁（onDestroy清空了控件）时不再处理
							if (selectfriendttitlebar == null) {
								return;
							}
							friendarr = new JSONArray();
							for (int i = 0; i < usernames.size(); i++) {
								friendarr.put(usernames.get(i));
							}
							// With no contacts, no server request is made and the list shows only
							// the "select all" header.
							if (friendarr.length() != 0) {
								getfriendlist(UrlVO.getpersonlist_Url);
							} else {
								if (myselectlist != null) {
									myselectlist.clear();
								}
								myselectlist = new ArrayList<SortModel>();
								initmyattentionlist();

							}

						}
					});
				} catch (EaseMobException e) {
					e.printStackTrace();
					// 获取好友列表失败
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(SelectFriendActivity.this, "加载数据失败，请检查网络或稍后重试", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}

	// 按好友id列表向服务器请求好友资料
	private void getfriendlist(final String url) {
		new Thread() {
			public void run() {
				Message msg = getfriendlistHandler.obtainMessage();
				try {
					urlclient = new UrLClient();
					JSONObject obj = new JSONObject();

					obj.put("id", friendarr);
					String backstr = urlclient.postsendCookiesData(url, obj, SelectFriendActivity.this);
					if (backstr.equals("success")) {
						msg.what = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 1;
				}
				getfriendlistHandler.sendMessage(msg);
			}
		}.start();
	}

	private Json jsonGet = new Json();

	@SuppressLint("HandlerLeak")
	Handler getfriendlistHandler = new Handler() {
		public void handleMessage(Message msg) {
			// 页面已销毁（onDestroy清空了控件）时不再处理应答
			if (selectfriendttitlebar == null) {
				return;
			}
			switch (msg.what) {
			case 0: {
				// Reads the reply body that getfriendlist's thread left in the shared urlclient.
				String httpstr = urlclient.getInput();
				if (httpstr != null && !httpstr.equals("")) {
					if (jsonGet.getReturnValue(httpstr, "success").equals("1")) {
						if (myselectlist != null) {
							myselectlist.clear();
						}
						myselectlist = new ArrayList<SortModel>();
						// Fills the fresh list with SortModel entries parsed from the reply's
						// "data" value.
						myselectlist = jsonGet.getsortfriendJSONArray(myselectlist, jsonGet.getReturnValue(httpstr, "data"));

						

						Map<String, User> userlist = new HashMap<String, User>();
						ArrayList<String> usernames = new ArrayList<String>();
						// The map is still empty here, so users starts empty. It then receives the
						// own user first and each friend after.
						List<User> users = new ArrayList<User>(userlist.values());
						// 添加user自己到本地缓存中
						User user1 = new User();
						user1.setUsername(UrlVO.getShareData("personid", SelectFriendActivity.this));
						user1.setNick(UrlVO.getShareData("nickname", SelectFriendActivity.this));
						// A blank photo id gives the literal avatar string "null", and the same
						// rule applies to each friend below.
						if (!UrlVO.getShareData("photo", SelectFriendActivity.this).equals("")) {
							user1.setAvatar(UrlVO.Host_Url + UrlVO.getimg_Url + "?id=" + UrlVO.getShareData("photo", SelectFriendActivity.this));
						} else {
							user1.setAvatar("null");
						}
						userlist.put(user1.getUsername(), user1);
						users.add(user1);
						usernames.add(user1.getUsername());
						// 添加好友到本地缓存中
						for (int i = 0; i < myselectlist.size(); i++) {
							User user = new User();
							user.setUsername(myselectlist.get(i).getId());
							user.setNick(myselectlist.get(i).getName());
							String imgurl = "null";
							if (!myselectlist.get(i).getImgurl().equals("")) {
								imgurl = UrlVO.Host_Url + UrlVO.getimg_Url + "?id=" + myselectlist.get(i).getImgurl().toString();
							}
							user.setAvatar(imgurl);
							// Keyed by username, so a repeated id replaces the earlier map entry
							// while users keeps both. For example, if a friend's id equals the own
							// personid, the map ends up holding the friend only.
							userlist.put(user.getUsername(), user);
							users.add(user);
							usernames.add(user.getUsername());
						}
						// 存入内存
						((DemoHXSDKHelper) HXSDKHelper.getInstance()).setContactList(userlist);
						// 存入db
						UserDao dao = new UserDao(SelectFriendActivity.this);
						dao.saveContactList(users);

						// Builds and binds the visible list only after both caches are written.
						initmyattentionlist();

					} else {
						if (alertpop != null) {
							alertpop.dismiss();
						}
						// A non-"1" success value shows a popup with the text ErrorReport derives
						// from the reply's "code".
						alertpop = new AlertWindow(SelectFriendActivity.this, selectfriendttitlebar, ErrorReport.ErrorReportStr(jsonGet.getReturnValue(httpstr, "code")),
								false);
					}
				}

				break;
			}
			case 1:
				// Case 1 comes from an exception in the request thread, and the toast shows the
				// message kept in urlclient.wrongstr.
				Toast.makeText(SelectFriendActivity.this, urlclient.wrongstr, Toast.LENGTH_SHORT).show();

				break;
			}
			super.handleMessage(msg);
		}
	};

	private ArrayList<SortModel> myselectlist = new ArrayList<SortModel>();

	@SuppressLint("HandlerLeak")
	Handler shareHandler = new Handler() {
		public void handleMessage(Message msg) {
			// 页面已销毁（onDestroy清空了控件）时不再处理应答
			if (selectfriendttitlebar == null) {
				return;
			}
			switch (msg.what) {
			case 0: {
				String httpstr = urlclient.getInput();
				if (httpstr != null && !httpstr.equals("")) {
					if (jsonGet.getReturnValue(httpstr, "success").equals("1")) {
						if (alertpop != null) {
							alertpop.dismiss();
						}
						// Any previous popup is dismissed first, so only one AlertWindow is shown
						// at a time.
						alertpop = new AlertWindow(SelectFriendActivity.this, selectfriendttitlebar, "分享成功", true);
					} else {
						if (alertpop != null) {
							alertpop.dismiss();
						}
						alertpop = new AlertWindow(SelectFriendActivity.this, selectfriendttitlebar, ErrorReport.ErrorReportStr(jsonGet.getReturnValue(httpstr, "code")),
								false);
					}
				}
				break;
			}
			case 1:
				Toast.makeText(SelectFriendActivity.this, urlclient.wrongstr, Toast.LENGTH_SHORT).show();

				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Closes the screen without sharing.
	 */
	private class backclick implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {

			finish();

		}

	}

	private class sendclick implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {

			sharemember = new JSONArray();
			// Index 0 is always the "select all" header row added by initmyattentionlist, so the
			// loop starts at 1 to send only real friend ids; the header's empty id would otherwise
			// be shared.
			// 好友列表还没加载时没有选中的人
			for (int i = 1; SourceDateList != null && i < SourceDateList.size(); i++) {
				if ((SourceDateList.get(i).getIsdelete() == 1)) {
					sharemember.put(SourceDateList.get(i).getId());
				}
			}
			// Also covers the case where the list never loaded (SourceDateList null): the user is
			// prompted and no request is sent.
			if (sharemember.length() == 0) {
				if (alertpop != null) {
					alertpop.dismiss();
				}
				alertpop = new AlertWindow(SelectFriendActivity.this, selectfriendttitlebar, "请选择分享的好友", false);
			} else {
				shareSport(UrlVO.createshenhe_Url);
			}
		}
	}

	private void setTitle() {
		// Inflates the shared title bar layout and adds it into this screen's
		// selectfriendttitlebar container.
		titlebar = (RelativeLayout) inflater.inflate(R.layout.sport_title_bar, null);
		selectfriendttitlebar = (RelativeLayout) findViewById(R.id.selectfriendttitlebar);
		selectfriendttitlebar.addView(titlebar);
		bartitleTxt = (TextView) titlebar.findViewById(R.id.bartitleTxt);
		barleftbtn = (Button) titlebar.findViewById(R.id.barleftbtn);
		barrightbtn = (Button) titlebar.findViewById(R.id.barrightbtn);
		wifiimg = (ImageView) titlebar.findViewById(R.id.wifiimg);
		barleftbtn.setBackgroundResource(R.drawable.back_btn);
		barrightbtn.setBackgroundResource(R.drawable.send_btn);
		// The wifi icon follows the global StaticData.hasxiawifi flag.
		if (!StaticData.hasxiawifi) {
			wifiimg.setImageBitmap(StaticData.readBitMap(this, R.drawable.wifiimg));
		} else {
			wifiimg.setImageBitmap(StaticData.readBitMap(this, R.drawable.wifion));
		}
		StaticData.buttonnowscale(barleftbtn, 88, 120);
		StaticData.buttonnowscale(barrightbtn, 88, 106);
		StaticData.imageviewnowscale(wifiimg, 88, 45);
		StaticData.relativeLayoutnowscale(selectfriendttitlebar, 88, 0);
		bartitleTxt.setText("分享");
	}

	/**
	 * Must run before initmyattentionlist, which depends on characterParser and pinyinComparator.
	 */
	private void setUI() {
		selectfriendviewlist = (ListView) findViewById(R.id.selectfriendviewlist);
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
	}

	/**
	 * Rebuilds SourceDateList from myselectlist and inserts an unchecked header with an empty id
	 * at index 0. A new adapter is created each time, so earlier check marks are discarded.
	 */
	private void initmyattentionlist() {
		SourceDateList = filledData(myselectlist);
		// 根据a-z进行排序源数据
		Collections.sort(SourceDateList, pinyinComparator);
		SortModel sort = new SortModel();
		sort.setName("全选");
		sort.setImgurl("");
		sort.setId("");
		sort.setIsdelete(0);
		sort.setIstop(true);
		SourceDateList.add(0, sort);
		selectfriendAdapter = new SelectFriendAdapter(this, SourceDateList, this);
		selectfriendviewlist.setAdapter(selectfriendAdapter);

	}

	/**
	 * 为ListView填充数据
	 * 
	 * @param data
	 * @return 带排序首字母的列表
	 */
	private List<SortModel> filledData(ArrayList<SortModel> data) {
		// Copies each entry with isdelete 0, so every friend starts unchecked. The sort letter is
		// the upper-cased first pinyin character: "zhang" gives "Z", while an empty pinyin or a
		// non-letter start such as "1abc" gives "#".
		List<SortModel> mSortList = new ArrayList<SortModel>();

		for (int i = 0; i < data.size(); i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(data.get(i).getName());
			sortModel.setImgurl(data.get(i).getImgurl());
			sortModel.setId(data.get(i).getId());
			sortModel.setIstop(false);
			sortModel.setIsdelete(0);
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(data.get(i).getName());
			if (pinyin.equals("")) {
				sortModel.setSortLetters("#");
			} else {
				String sortString = pinyin.substring(0, 1).toUpperCase();

				// 正则表达式，判断首字母是否是英文字母
				if (sortString.matches("[A-Z]")) {
					sortModel.setSortLetters(sortString.toUpperCase());
				} else {
					sortModel.setSortLetters("#");
				}
			}

			mSortList.add(sortModel);
		}
		return mSortList;
	}

	/**
	 * Both the row and its button use the same logic, with the view tag holding the row index.
	 * Tapping the header (tag 0) copies its flipped state to every row, header included: an
	 * unchecked header checks all, a checked header clears all. Any other row toggles between 0
	 * and 1, and an unexpected value leaves the row as it is and skips the refresh.
	 */
	@Override
	public void click(View v) {

		switch (v.getId()) {
		case R.id.selectfriendcontent:
			tag = Integer.valueOf(v.getTag().toString());
			if (tag == 0) {
				if (SourceDateList.get(tag).getIsdelete() == 0) {
					for (int i = 0; i < SourceDateList.size(); i++) {
						SourceDateList.get(i).setIsdelete(1);
					}
				} else {
					for (int i = 0; i < SourceDateList.size(); i++) {
						SourceDateList.get(i).setIsdelete(0);
					}
				}
			} else {
				if (SourceDateList.get(tag).getIsdelete() == 0) {
					SourceDateList.get(tag).setIsdelete(1);
				} else if (SourceDateList.get(tag).getIsdelete() == 1) {
					SourceDateList.get(tag).setIsdelete(0);
				} else {
					break;
				}
			}
			selectfriendAdapter.notifyDataSetChanged();
			break;
		case R.id.selectfriendbtn:
			tag = Integer.valueOf(v.getTag().toString());
			if (tag == 0) {
				if (SourceDateList.get(tag).getIsdelete() == 0) {
					for (int i = 0; i < SourceDateList.size(); i++) {
						SourceDateList.get(i).setIsdelete(1);
					}
				} else {
					for (int i = 0; i < SourceDateList.size(); i++) {
						SourceDateList.get(i).setIsdelete(0);
					}
				}
			} else {
				if (SourceDateList.get(tag).getIsdelete() == 0) {
					SourceDateList.get(tag).setIsdelete(1);
				} else if (SourceDateList.get(tag).getIsdelete() == 1) {
					SourceDateList.get(tag).setIsdelete(0);
				} else {
					break;
				}
			}
			selectfriendAdapter.notifyDataSetChanged();
			break;

		}
	}

	/**
	 * Posts a JSON body to the given url on a worker thread, with type "activity", the activity id
	 * under "_fk", func "shared", the checked ids under "au_userfk" and the activity name under
	 * "au_content".
	 */
	private void shareSport(final String url) {
		new Thread() {
			public void run() {
				Message msg = shareHandler.obtainMessage();
				try {
					urlclient = new UrLClient();
					JSONObject obj = new JSONObject();

					obj.put("type", "activity");
					obj.put("_fk", sportid);
					obj.put("func", "shared");
					obj.put("au_userfk", sharemember);
					obj.put("au_content", sportname);
					String backstr = urlclient.postsendCookiesData(url, obj, SelectFriendActivity.this);
					if (backstr.equals("success")) {
						msg.what = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 1;
				}
				shareHandler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles only the back key's down event by closing the screen and returning true, so the
		// key is consumed. Every other key goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();

			return true;

		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Drops messages still queued for both handlers. A reply posted after this point is
		// stopped by the selectfriendttitlebar null check instead.
		shareHandler.removeCallbacksAndMessages(null);
		getfriendlistHandler.removeCallbacksAndMessages(null);
		selectfriendttitlebar.removeAllViews();
		// Null here is the signal that the handlers and the UI runnable in loadAndShowData check
		// before touching views.
		selectfriendttitlebar = null;
		selectfriendAdapter = null;
		selectfriendviewlist = null;
		setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();
	}
}
