/*
 * Lets the user pick a contact and move them into the chat SDK's blacklist. onCreate builds the
 * title bar and list, then loadAndShowData reads the SDK contact usernames on a worker thread. If
 * there are any, getfriendlist posts them to the server and getfriendlistHandler receives the
 * reply on the UI thread. The handler stores the user map (own profile plus each friend) in the
 * SDK helper and UserDao, and initmyattentionlist shows the friends sorted by pinyin initial.
 * Tapping a row opens BlackPopWindow, whose confirm button runs addBlack. Callbacks arriving after
 * onDestroy are dropped because addblacktitlebar is then null.
 */
package com.drarovan.xiakeschool;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;
import com.drarovan.adapterpackage.FriendAdapter;
import com.drarovan.chatpackage.DemoHXSDKHelper;
import com.drarovan.chatpackage.controller.HXSDKHelper;
import com.drarovan.chatpackage.db.UserDao;
import com.drarovan.chatpackage.domain.User;
import com.drarovan.staticPackage.AlertWindow;
import com.drarovan.staticPackage.CharacterParser;
import com.drarovan.staticPackage.MyApplication;
import com.drarovan.staticPackage.PinyinComparator;
import com.drarovan.staticPackage.SideletterBar;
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

public class AddBlackActivity extends BaseActivity {

	private LayoutInflater inflater;
	private RelativeLayout titlebar, addblacktitlebar;

	private TextView bartitleTxt;
	private Button barleftbtn, barrightbtn;
	private ImageView wifiimg;

	private int currentID = -1;
	private ListView addblacklistview;
	/**
	 * Sorted copies of the entries in list, each with its sort letter; adapter positions index
	 * into this list, which is why item clicks read their id from it.
	 */
	private List<SortModel> SourceDateList;
	private FriendAdapter addblackAdapter;
	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;
	private SideletterBar addblackletterbar;

	private AlertWindow alertpop;
	private BlackPopWindow blackpop;
	private ProgressDialog dialog;

	/**
	 * Contact usernames from the SDK, sent to the server as the "id" array.
	 */
	private JSONArray friendarr;
	/**
	 * Replaced on every getfriendlist call; the handler reads the reply body and error text from
	 * whichever client was created last.
	 */
	private UrLClient urlclient;
	private Json jsonGet = new Json();
	@SuppressLint("HandlerLeak")
	Handler getfriendlistHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// 页面已销毁（onDestroy清空了控件）时不再处理应答
			if (addblacktitlebar == null) {
				return;
			}
			switch (msg.what) {
			case 0:
				// The body comes from urlclient, not from the message; a null or empty body
				// returns without touching the list.
				String httpstr = urlclient.getInput();
				if (httpstr != null && !httpstr.equals("")) {
					// Only "success" equal to "1" rebuilds the list; any other value shows an
					// AlertWindow with the text ErrorReport maps from "code".
					if (jsonGet.getReturnValue(httpstr, "success").equals("1")) {
						if (list != null) {
							list.clear();
						}
						list = new ArrayList<SortModel>();
						// The parsed friends from the "data" field become the new list; the
						// returned reference is what is kept.
						list = jsonGet.getsortfriendJSONArray(list,
								jsonGet.getReturnValue(httpstr, "data"));
						Map<String, User> userlist = new HashMap<String, User>();
						ArrayList<String> updateusername = new ArrayList<String>();
						List<User> myfriendlist = new ArrayList<User>();
						// The signed-in user is built from stored values and added first, so the
						// contact map and the saved list include the user's own profile.
						User user1 = new User();
						user1.setUsername(UrlVO.getShareData("personid",
								AddBlackActivity.this));
						user1.setNick(UrlVO.getShareData("nickname",
								AddBlackActivity.this));
						if (!UrlVO.getShareData("photo", AddBlackActivity.this)
								.equals("")) {
							// Avatar URL is host + image path + "?id=" + photo id; the literal
							// string "null" is stored when there is no photo.
							user1.setAvatar(UrlVO.Host_Url
									+ UrlVO.getimg_Url
									+ "?id="
									+ UrlVO.getShareData("photo",
											AddBlackActivity.this));
						} else {
							user1.setAvatar("null");
						}
						// The map is keyed by username, so a repeated id replaces the earlier map
						// entry, while myfriendlist and updateusername keep every occurrence.
						userlist.put(user1.getUsername(), user1);
						myfriendlist.add(user1);
						updateusername.add(user1.getUsername());
						for (int i = 0; i < list.size(); i++) {
							User user = new User();
							user.setUsername(list.get(i).getId());
							user.setNick(list.get(i).getName());
							// Same avatar rule as for the own profile: "null" unless the friend
							// has an image id.
							String url = "null";
							if (!list.get(i).getImgurl().equals("")) {
								url = UrlVO.Host_Url + UrlVO.getimg_Url + "?id="
										+ list.get(i).getImgurl().toString();
							}
							user.setAvatar(url);
							userlist.put(user.getUsername(), user);
							myfriendlist.add(user);
							updateusername.add(user.getUsername());
						}
						((DemoHXSDKHelper) HXSDKHelper.getInstance())
								.setContactList(userlist);
						UserDao dao = new UserDao(AddBlackActivity.this);
						dao.saveContactList(myfriendlist);
						initmyattentionlist();
					} else {
						// An earlier alert is closed first, so only one is on screen.
						if (alertpop != null) {
							alertpop.dismiss();
						}
						alertpop = new AlertWindow(
								AddBlackActivity.this,
								addblacktitlebar,
								ErrorReport.ErrorReportStr(jsonGet
										.getReturnValue(httpstr, "code")), false);
					}
				} else {
					return;
				}
				break;
			case 1:
				// Shows the error text the client recorded when the request threw.
				Toast.makeText(AddBlackActivity.this, urlclient.wrongstr,
						Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};
	private ArrayList<SortModel> list = new ArrayList<SortModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_black);
		MyApplication.getInstance().addActivity(this);
		inflater = LayoutInflater.from(this);
		setTitle();
		setUI();
		barleftbtn.setOnClickListener(new backclick());
		// Turns on the SDK roster option before contact names are requested below.
		EMChatManager.getInstance().getChatOptions().setUseRoster(true);
		loadAndShowData();
	}

	/**
	 * 加载环信好友list
	 * 
	 */
	private void loadAndShowData() {
		new Thread(new Runnable() {
			public void run() {
				try {
					// A blocking SDK call, so it runs off the UI thread; friendarr, list and views
					// are touched only inside runOnUiThread.
					final List<String> usernames = EMContactManager
							.getInstance().getContactUserNames();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// 页面已销毁（onDestroy清空了控件）时不再处理
							if (addblacktitlebar == null) {
								return;
							}
							// 加载环信好友list完成 开始加载自营平台好友list
							friendarr = new JSONArray();
							for (int i = 0; i < usernames.size(); i++) {
								friendarr.put(usernames.get(i));
							}
							// With no contacts, the server request is skipped and an empty list is
							// shown.
							if (friendarr.length() != 0) {
								getfriendlist(UrlVO.getpersonlist_Url);
							} else {
								if (list != null) {
									list.clear();
								}
								list = new ArrayList<SortModel>();
								initmyattentionlist();
							}
						}
					});
				} catch (EaseMobException e) {
					e.printStackTrace();
					// On failure only a toast appears; no adapter is set, so the list stays blank.
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(AddBlackActivity.this,
									"加载数据失败，请检查网络或稍后重试", Toast.LENGTH_SHORT)
									.show();
						}
					});
				}
			}
		}).start();
	}

	private void getfriendlist(final String url) {
		new Thread() {
			public void run() {
				// obtainMessage starts with what = 0, so a reply other than "success" that does
				// not throw is still handled as case 0. There the handler checks the body itself.
				// A null reply throws on equals and becomes case 1.
				Message msg = getfriendlistHandler.obtainMessage();
				try {
					urlclient = new UrLClient();
					JSONObject json = new JSONObject();
					// Request body is {"id": [username, ...]}.
					json.put("id", friendarr);
					String httpstr = urlclient.postsendCookiesData(url, json,
							AddBlackActivity.this);
					if (httpstr.equals("success")) {
						msg.what = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 1;
				}
				// Posted to the handler, which runs on the main thread, so the UI work in
				// handleMessage stays on the UI thread.
				getfriendlistHandler.sendMessage(msg);
			}
		}.start();
	}

	private void setTitle() {
		// Null root, attached to the page's title container by addView below.
		titlebar = (RelativeLayout) inflater.inflate(R.layout.sport_title_bar,
				null);
		addblacktitlebar = (RelativeLayout) findViewById(R.id.addblacktitlebar);
		addblacktitlebar.addView(titlebar);

		bartitleTxt = (TextView) titlebar.findViewById(R.id.bartitleTxt);
		barleftbtn = (Button) titlebar.findViewById(R.id.barleftbtn);
		barrightbtn = (Button) titlebar.findViewById(R.id.barrightbtn);
		wifiimg = (ImageView) titlebar.findViewById(R.id.wifiimg);
		barleftbtn.setBackgroundResource(R.drawable.back_btn);
		barrightbtn.setVisibility(View.INVISIBLE);
		if (!StaticData.hasxiawifi) {
			wifiimg.setImageBitmap(StaticData.readBitMap(this,
					R.drawable.wifiimg));
		} else {
			wifiimg.setImageBitmap(StaticData.readBitMap(this,
					R.drawable.wifion));
		}
		StaticData.buttonnowscale(barleftbtn, 88, 120);
		StaticData.buttonnowscale(barrightbtn, 88, 130);
		StaticData.imageviewnowscale(wifiimg, 88, 45);
		StaticData.relativeLayoutnowscale(addblacktitlebar, 88, 0);
		bartitleTxt.setText("添加黑名单");
	}

	private void setUI() {
		addblacklistview = (ListView) findViewById(R.id.addblacklistview);
		addblackletterbar = (SideletterBar) findViewById(R.id.addblackletterbar);

		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		addblackletterbar
				.setOnTouchingLetterChangedListener(new SideletterBar.OnTouchingLetterChangedListener() {
					public void onTouchingLetterChanged(String s) {
						// getPositionForSection returns -1 when no item starts with the touched
						// letter. In that case the list does not scroll.
						// 列表还没加载时不跳
						int position = addblackAdapter == null ? -1 : addblackAdapter
								.getPositionForSection(s.charAt(0));
						if (position != -1) {
							addblacklistview.setSelection(position);
						}
					}
				});
	}

	private void initmyattentionlist() {
		SourceDateList = filledData(list);
		// Rows are ordered by PinyinComparator, and the letter bar finds the first row of a letter
		// through the adapter's getPositionForSection.
		Collections.sort(SourceDateList, pinyinComparator);
		addblackAdapter = new FriendAdapter(this, SourceDateList);
		addblacklistview.setAdapter(addblackAdapter);
		// The click listener is set again on each reload; it reads SourceDateList at click time,
		// so it always matches the current adapter.
		addblacklistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Any open popup is closed first, so at most one confirmation is shown.
				if (blackpop != null) {
					blackpop.dismiss();
				}
				blackpop = new BlackPopWindow(
						AddBlackActivity.this,
						addblacktitlebar,
						SourceDateList.get(position).getId());

			}
		});
	}

	/**
	 * Copies name, image and id, and gives each entry a sort letter. This is the first pinyin
	 * character uppercased if it is A–Z, else "#". Example: pinyin "zhang" gives "Z", while a
	 * pinyin starting with "3", or an empty one, gives "#".
	 */
	private List<SortModel> filledData(ArrayList<SortModel> date) {
		List<SortModel> mSortList = new ArrayList<SortModel>();
		for (int i = 0; i < date.size(); i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(date.get(i).getName());
			sortModel.setImgurl(date.get(i).getImgurl());
			sortModel.setId(date.get(i).getId());
			String pinyin = characterParser.getSelling(date.get(i).getName());
			if (pinyin.equals("")) {
				sortModel.setSortLetters("#");
			} else {
				// substring(0, 1) cannot fail here because the empty case was handled above.
				String sortString = pinyin.substring(0, 1).toUpperCase();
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Runs the SDK blacklist call off the UI thread; on success it toasts and finishes the
	 * activity, and on failure it only toasts.
	 */
	private void addBlack(final String useris) {
		new Thread(new Runnable() {
			public void run() {
				try {
					EMContactManager.getInstance().addUserToBlackList(useris,
							true);
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(AddBlackActivity.this, "添加成功",
									Toast.LENGTH_SHORT).show();
							finish();
						}
					});
				} catch (EaseMobException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(AddBlackActivity.this,
									"加载数据失败，请检查网络或稍后重试", Toast.LENGTH_SHORT)
									.show();
						}
					});
				}
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		// Nulling addblacktitlebar is the signal the pending callbacks check before touching
		// views; the popup is dismissed so it does not outlive the activity.
		addblacktitlebar.removeAllViews();
		addblacktitlebar = null;
		if (blackpop != null) {
			blackpop.dismiss();
			blackpop = null;
		}
		addblackletterbar = null;
		addblackAdapter = null;
		addblacklistview = null;
		setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();
	}

	private class backclick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			AddBlackActivity.this.finish();
		}
	}

	// 自定义popwindow类
	public class BlackPopWindow extends PopupWindow {
		private LinearLayout poppaycontent;
		private TextView poppayTxt;
		private Button poppaysurebtn, poppaycancelbtn;

		public BlackPopWindow(Context mContext, View parent, final String useris) {
			// The parent view first serves as content; setContentView below replaces it, and
			// parent is then only the anchor for showAtLocation.
			super(parent);
			View view = View.inflate(mContext, R.layout.pay_pop_window, null);

			// Full-screen and focusable with outside touches off, so the confirmation covers the
			// list and takes focus while shown.
			this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			this.setFocusable(true);
			this.setOutsideTouchable(false);
			this.setContentView(view);
			// Shown before its child views are looked up; this works because the content view is
			// already inflated and set.
			showAtLocation(parent, Gravity.TOP, 0, 0);
			update();

			poppaycontent = (LinearLayout) view
					.findViewById(R.id.poppaycontent);
			poppayTxt = (TextView) view.findViewById(R.id.poppayTxt);
			poppaysurebtn = (Button) view.findViewById(R.id.poppaysurebtn);
			poppaycancelbtn = (Button) view.findViewById(R.id.poppaycancelbtn);

			poppayTxt.setText("将用户移入黑名单");
			StaticData.linearlayoutnowscale(poppaycontent, 264, 584);
			StaticData.buttonnowscale(poppaysurebtn, 66, 197);
			StaticData.buttonnowscale(poppaycancelbtn, 66, 197);
			poppaysurebtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The popup closes first, then the id captured from the tapped row is
					// blacklisted on a worker thread.
					BlackPopWindow.this.dismiss();
					// 拿到当前选择到的用户id 加入黑名单
					addBlack(useris);
				}
			});

			poppaycancelbtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Cancel only closes the popup; the user stays on the list.
					BlackPopWindow.this.dismiss();
				}
			});
		}
	}
}
