/*
 * Lets the user pick friends to invite into a chat group and returns their ids to the caller.
 * Loading runs as a chain. Background threads fetch the chat contact names and post them to the
 * server for profile data. The profiles are cached in the chat helper and local database. The
 * group is then fetched to learn its current members before the sorted, letter-indexed list is
 * built. Each async step hops back to the UI thread and stops if onDestroy has already nulled
 * inviategrouptitlebar. Row taps flip a per-row state, and the done button sends back every row
 * marked for invitation.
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
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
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

public class InviateFriendActivity extends BaseActivity implements SelectFriendAdapter.Callback {
	// 该Activity的主ui
	private RelativeLayout inviategrouptitlebar;
	// 我的好友列表
	private ListView inviategrouplistview;
	private SideletterBar inviategroupletterbar;
	// title
	private TextView bartitleTxt;
	private Button barleftbtn;
	private Button barrightbtn;
	private ImageView wifiimg;
	private RelativeLayout titlebar;
	private LayoutInflater inflater;
	// PopWindow
	private AlertWindow alertpop;
	// adapter
	private SelectFriendAdapter myfriendAdapter;
	/**
	 * Row index read from the tapped view's tag in click.
	 */
	private int tag;
	private UrLClient urlclient;
	// 创建汉字转拼音类对象
	private CharacterParser characterParser;
	// 获取自定义类中的对数组进行排序的实例
	private PinyinComparator pinyinComparator;
	// 保存最初的数据
	private List<SortModel> SourceDateList;
	private boolean isdelete;
	private ProgressDialog dialog;
	private String groupId;
	/**
	 * Group member ids set by updateGroup; initmyattentionlist compares every row against it to
	 * mark people already in the group.
	 */
	private List<String> members;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inviate_friend);
		MyApplication.getInstance().addActivity(this);
		inflater = LayoutInflater.from(this);
		groupId = getIntent().getStringExtra("groupId");
		setTitle();
		setUI();
		barleftbtn.setOnClickListener(new backclick());
		barrightbtn.setOnClickListener(new addclick());
		EMChatManager.getInstance().getChatOptions().setUseRoster(true);
		loadAndShowData();
	}

	private void loadAndShowData() {
		new Thread(new Runnable() {
			public void run() {
				try {
					// The contact fetch runs on a worker thread; on EaseMobException only a toast
					// is shown and no list is built.
					final List<String> usernames = EMContactManager
							.getInstance().getContactUserNames();
					runOnUiThread(new Runnable() {
						public void run() {
							// 页面已销毁（onDestroy清空了控件）时不再处理
							if (inviategrouptitlebar == null) {
								return;
							}
							// 保存自己的好友列表
							friendarr = new JSONArray();
							for (int i = 0; i < usernames.size(); i++) {
								friendarr.put(usernames.get(i));
							}
							// With no contacts there is nothing to send, so the list is built
							// straight from an empty set without contacting the server or fetching
							// the group.
							if (friendarr.length() != 0) {
								// 获取服务器上好友的信息
								getfriendlist(UrlVO.getpersonlist_Url);
							} else {
								if (myattentionlist != null) {
									myattentionlist.clear();
								}
								// 实例化我的关注列表
								myattentionlist = new ArrayList<SortModel>();
								// 初始化我的关注列表
								initmyattentionlist();
							}
						}
					});
				} catch (EaseMobException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(InviateFriendActivity.this, "加载数据失败，请检查网络或稍后重试",
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Contact user names collected by loadAndShowData and sent as the "id" field by getfriendlist.
	 */
	private JSONArray friendarr;

	private void getfriendlist(final String url) {
		new Thread() {
			public void run() {
				// The message is always sent; what is set to 1 on any exception, such as a JSON or
				// network failure, so the handler shows urlclient.wrongstr.
				Message msg = getfriendlistHandler.obtainMessage();
				try {
					urlclient = new UrLClient();
					JSONObject obj = new JSONObject();
					// The request body is {"id": [name, ...]}, with one entry per contact.
					obj.put("id", friendarr);
					if (urlclient.postsendCookiesData(url, obj,
							InviateFriendActivity.this).equals(
							"success")) {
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

	@SuppressLint("HandlerLeak")
	Handler getfriendlistHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 页面已销毁（onDestroy清空了控件）时不再处理应答
			if (inviategrouptitlebar == null) {
				return;
			}
			switch (msg.what) {
			case 0:
				// Reads the reply that the worker thread's post stored on urlclient.
				String httpstr = urlclient.getInput();
				if (httpstr != null && !httpstr.equals("")) {
					// A "success" field of "1" means the profiles came back under "data";
					// otherwise the "code" field is turned into an error message shown in an
					// AlertWindow.
					if (jsonGet.getReturnValue(httpstr, "success").equals("1")) {
						if (myattentionlist != null) {
							myattentionlist.clear();
						}
						// 实例化我的关注列表
						myattentionlist = new ArrayList<SortModel>();
						myattentionlist = jsonGet.getsortfriendJSONArray(
								myattentionlist,
								jsonGet.getReturnValue(httpstr, "data"));
						// 更新本地环信的数据库
						Map<String, User> userlist = new HashMap<String, User>();
						ArrayList<String> usernames = new ArrayList<String>();
						List<User> users = new ArrayList<User>(userlist
								.values());
						User user1 = new User();
						user1.setUsername(UrlVO.getShareData("personid",
								InviateFriendActivity.this));
						user1.setNick(UrlVO.getShareData("nickname",
								InviateFriendActivity.this));
						if (!UrlVO.getShareData("photo",
								InviateFriendActivity.this).equals("")) {
							// The avatar is the host, image path and "?id=" plus the photo id; an
							// empty photo id stores the text "null" instead.
							user1.setAvatar(UrlVO.Host_Url
									+ UrlVO.getimg_Url
									+ "?id="
									+ UrlVO.getShareData("photo",
											InviateFriendActivity.this));
						} else {
							user1.setAvatar("null");
						}
						userlist.put(user1.getUsername(), user1);
						users.add(user1);
						usernames.add(user1.getUsername());
						for (int i = 0; i < myattentionlist.size(); i++) {
							User user = new User();
							user.setUsername(myattentionlist.get(i).getId());
							user.setNick(myattentionlist.get(i).getName());
							String imgurl = "null";
							if (!myattentionlist.get(i).getImgurl().equals("")) {
								imgurl = UrlVO.Host_Url + UrlVO.getimg_Url
										+ "?id="
										+ myattentionlist.get(i).getImgurl()
												.toString();
							}
							user.setAvatar(imgurl);
							userlist.put(user.getUsername(), user);
							users.add(user);
							usernames.add(user.getUsername());
						}
						((DemoHXSDKHelper) HXSDKHelper.getInstance())
								.setContactList(userlist);
						UserDao dao = new UserDao(InviateFriendActivity.this);
						dao.saveContactList(users);
						// The group fetch starts only after the contacts are cached, and it is the
						// step that finally builds the list.
						updateGroup();
					} else {
						if (alertpop != null) {
							alertpop.dismiss();
						}
						alertpop = new AlertWindow(
								InviateFriendActivity.this,
								inviategrouptitlebar, ErrorReport
										.ErrorReportStr(jsonGet.getReturnValue(
												httpstr, "code")), false);
					}
				}
				break;
			case 1:
				Toast.makeText(InviateFriendActivity.this,
						urlclient.wrongstr, Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}

	};

	protected void updateGroup() {
		new Thread(new Runnable() {
			public void run() {
				try {
					// getGroupFromServer runs here on a worker thread; the name and member list
					// are applied on the UI thread.
					final EMGroup returnGroup = EMGroupManager.getInstance()
							.getGroupFromServer(groupId);
					// 更新本地数据
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// 页面已销毁（onDestroy清空了控件）时不再处理
							if (inviategrouptitlebar == null) {
								return;
							}
							bartitleTxt.setText(returnGroup.getGroupName());
							members = new ArrayList<String>();
							members.addAll(returnGroup.getMembers());
							// members must be set before this call, since initmyattentionlist
							// reads it for every row.
							initmyattentionlist();
						}
					});
				} catch (Exception e) {
					// The list is not built when the group cannot be fetched; the failure is shown.
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(InviateFriendActivity.this, "加载数据失败，请检查网络或稍后重试",
									Toast.LENGTH_SHORT).show();
						}
					});
				}

			}
		}).start();
	}

	// 该ui的顶部
	private void setTitle() {
		titlebar = (RelativeLayout) inflater.inflate(R.layout.sport_title_bar,
				null);
		inviategrouptitlebar = (RelativeLayout) findViewById(R.id.inviategrouptitlebar);
		inviategrouptitlebar.addView(titlebar);
		bartitleTxt = (TextView) titlebar.findViewById(R.id.bartitleTxt);
		barleftbtn = (Button) titlebar.findViewById(R.id.barleftbtn);
		barrightbtn = (Button) titlebar.findViewById(R.id.barrightbtn);
		wifiimg = (ImageView) titlebar.findViewById(R.id.wifiimg);
		barleftbtn.setBackgroundResource(R.drawable.back_btn);
		barrightbtn.setBackgroundResource(0);
		barrightbtn.setText("完成");
		if (!StaticData.hasxiawifi) {
			wifiimg.setImageBitmap(StaticData.readBitMap(
					InviateFriendActivity.this, R.drawable.wifiimg));
		} else {
			wifiimg.setImageBitmap(StaticData.readBitMap(
					InviateFriendActivity.this, R.drawable.wifion));
		}
		StaticData.buttonnowscale(barleftbtn, 88, 120);
		StaticData.buttonnowscale(barrightbtn, 88, 106);
		StaticData.imageviewnowscale(wifiimg, 88, 45);
		StaticData.relativeLayoutnowscale(inviategrouptitlebar, 88, 0);
		bartitleTxt.setText("邀请好友");
	}

	// 该Activity的ui
	private void setUI() {
		inviategrouplistview = (ListView) findViewById(R.id.inviategrouplistview);
		inviategroupletterbar = (SideletterBar) findViewById(R.id.inviategroupletterbar);
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		inviategroupletterbar
				.setOnTouchingLetterChangedListener(new SideletterBar.OnTouchingLetterChangedListener() {

					@Override
					public void onTouchingLetterChanged(String s) {
						// 该字母首次出现的位置
						// 列表还没加载时不跳
						int position = myfriendAdapter == null ? -1 : myfriendAdapter
								.getPositionForSection(s.charAt(0));
						if (position != -1) {
							inviategrouplistview.setSelection(position);
						}
					}
				});
	}

	private Json jsonGet = new Json();
	// 我的关注列表
	private ArrayList<SortModel> myattentionlist = new ArrayList<SortModel>();
	/**
	 * Rows backing the adapter. A row's isdelete is 0 when not chosen, 1 when chosen to invite,
	 * and 2 when the person is already a member.
	 */
	private ArrayList<SortModel> myshenlist = new ArrayList<SortModel>();

	// 初始化我的关注列表
	private void initmyattentionlist() {
		// Drops blacklisted ids. After a removal, i is stepped back: removing index 1 of [a,b,c]
		// moves c to index 1, and i-- makes the next pass check index 1 again.
		List<String> usernames = EMContactManager.getInstance()
				.getBlackListUsernames();
		for (int i = 0; i < myattentionlist.size(); i++) {
			for (int j = 0; j < usernames.size(); j++) {
				if (myattentionlist.get(i).getId()
						.equals(usernames.get(j).toString())) {
					myattentionlist.remove(i);
					i--;
					break;
				}
			}
		}

		// filledData makes fresh SortModel copies with a sort letter, so the flags set below do
		// not touch the objects in myattentionlist.
		SourceDateList = filledData(myattentionlist);
		// 根据a-z进行排序源数据
		Collections.sort(SourceDateList, pinyinComparator);
		// 遍历排序后的数据，标记已在群里的成员
		for (int i = 0; i < SourceDateList.size(); i++) {
			SortModel map = SourceDateList.get(i);
			// Every row starts unselected and unflagged; a case-insensitive id match with a group
			// member sets state 2, which click will not toggle.
			map.setIsdelete(0);
			map.setIsshare(false);
			map.setIstop(false);
			for (int j = 0; j < members.size(); j++) {
				if (map.getId().toLowerCase()
						.equals(members.get(j).toString().toLowerCase())) {
					map.setIsdelete(2);
				}
			}
			// Rows are appended to myshenlist, which both the adapter and getToBeAddMembers read
			// by index.
			myshenlist.add(map);
		}
		myfriendAdapter = new SelectFriendAdapter(InviateFriendActivity.this,
				myshenlist, this);
		inviategrouplistview.setAdapter(myfriendAdapter);
	}

	private List<SortModel> filledData(ArrayList<SortModel> data) {
		List<SortModel> mSortList = new ArrayList<SortModel>();
		for (int i = 0; i < data.size(); i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(data.get(i).getName());
			sortModel.setImgurl(data.get(i).getImgurl());
			sortModel.setId(data.get(i).getId());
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

	// 添加人
	private class addclick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Rewrites the contact cache from the current myattentionlist, the same way the server
			// reply handler does, before returning the result.
			Map<String, User> userlist = new HashMap<String, User>();
			ArrayList<String> usernames = new ArrayList<String>();
			List<User> users = new ArrayList<User>(userlist.values());
			User user1 = new User();
			user1.setUsername(UrlVO.getShareData("personid",
					InviateFriendActivity.this));
			user1.setNick(UrlVO.getShareData("nickname",
					InviateFriendActivity.this));
			if (!UrlVO.getShareData("photo", InviateFriendActivity.this)
					.equals("")) {
				user1.setAvatar(UrlVO.Host_Url
						+ UrlVO.getimg_Url
						+ "?id="
						+ UrlVO.getShareData("photo",
								InviateFriendActivity.this));
			} else {
				user1.setAvatar("null");
			}
			userlist.put(user1.getUsername(), user1);
			users.add(user1);
			usernames.add(user1.getUsername());
			for (int i = 0; i < myattentionlist.size(); i++) {
				User user = new User();
				user.setUsername(myattentionlist.get(i).getId());
				user.setNick(myattentionlist.get(i).getName());
				String imgurl = "null";
				if (!myattentionlist.get(i).getImgurl().equals("")) {
					imgurl = UrlVO.Host_Url + UrlVO.getimg_Url + "?id="
							+ myattentionlist.get(i).getImgurl().toString();
				}
				user.setAvatar(imgurl);
				userlist.put(user.getUsername(), user);
				users.add(user);
				usernames.add(user.getUsername());
			}
			((DemoHXSDKHelper) HXSDKHelper.getInstance())
					.setContactList(userlist);
			UserDao dao = new UserDao(InviateFriendActivity.this);
			dao.saveContactList(users);
			// The caller gets the chosen ids as a String array extra "newmembers", which is empty
			// if nothing was chosen.
			setResult(RESULT_OK, new Intent().putExtra("newmembers",
					getToBeAddMembers().toArray(new String[0])));
			finish();
		}
	}

	/**
	 * Collects the ids of rows in state 1, in list order.
	 */
	private List<String> getToBeAddMembers() {
		List<String> members = new ArrayList<String>();
		for (int i = 0; i < myshenlist.size(); i++) {
			if (myshenlist.get(i).getIsdelete() == 1) {
				members.add(myshenlist.get(i).getId());
			}
		}
		return members;
	}

	// 返回
	private class backclick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
	}

	@Override
	public void click(View v) {
		// The row body and its select button both toggle the same row. The view tag holds the row
		// index and states 0 and 1 flip; rows in state 2 are left alone and the adapter is not
		// refreshed.
		switch (v.getId()) {
		// 条目
		case R.id.selectfriendcontent:
			tag = Integer.valueOf(v.getTag().toString());
			if (myshenlist.get(tag).getIsdelete() == 0) {
				myshenlist.get(tag).setIsdelete(1);
			} else if (myshenlist.get(tag).getIsdelete() == 1) {
				myshenlist.get(tag).setIsdelete(0);
			} else {
				break;
			}
			myfriendAdapter.notifyDataSetChanged();
			break;
		// 选择按钮
		case R.id.selectfriendbtn:
			tag = Integer.valueOf(v.getTag().toString());
			if (myshenlist.get(tag).getIsdelete() == 0) {
				myshenlist.get(tag).setIsdelete(1);
			} else if (myshenlist.get(tag).getIsdelete() == 1) {
				myshenlist.get(tag).setIsdelete(0);
			} else {
				break;
			}
			myfriendAdapter.notifyDataSetChanged();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Drops pending handler messages, then nulls inviategrouptitlebar, which every async
		// callback checks to skip its work once the screen is gone.
		getfriendlistHandler.removeCallbacksAndMessages(null);
		inviategrouptitlebar.removeAllViews();
		inviategrouptitlebar = null;
		myfriendAdapter = null;
		inviategrouplistview = null;
		inviategroupletterbar = null;
		setContentView(R.layout.view_null);// 装载空的布局
		System.gc();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back key press finishes directly and reports the key as handled; other keys go to the
		// default handling.
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			flag = true;
		} else
			flag = super.onKeyDown(keyCode, event);

		return flag;

	}
}
