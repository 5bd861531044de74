/*
 * Shows the chat tab: a title bar, two rows that open the friend and group screens, and a list of
 * contacts and groups that have at least one chat message, newest conversation first. The list is
 * rebuilt in onResume from the helper's contact map and the chat manager's conversations. Tapping
 * a person opens ConnectActivity at once. Tapping a group starts a chain across threads:
 * updateGroup fetches the group's members from the server, getfriendlist posts their ids, and the
 * handler merges the returned profiles and the current user into the contact map and database
 * before opening the group chat.
 */
package com.drarovan.xiakeschool;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContact;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.drarovan.adapterpackage.XiaTalkAdapter;
import com.drarovan.chatpackage.DemoHXSDKHelper;
import com.drarovan.chatpackage.controller.HXSDKHelper;
import com.drarovan.chatpackage.db.UserDao;
import com.drarovan.chatpackage.domain.User;
import com.drarovan.staticPackage.AlertWindow;
import com.drarovan.staticPackage.MyApplication;
import com.drarovan.staticPackage.SortModel;
import com.drarovan.staticPackage.StaticData;
import com.drarovan.urlget.ErrorReport;
import com.drarovan.urlget.Json;
import com.drarovan.urlget.UrLClient;
import com.drarovan.urlget.UrlVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class XiaTalkFragment extends Fragment {

	/**
	 * Inflated once and kept, so setTitle, setUI and the click listeners run only on the first
	 * onCreateView call.
	 */
	private View parentView;
	private LayoutInflater inflater;

	private RelativeLayout xiatalktitlebar;
	private RelativeLayout titlebar;
	private Button barleftbtn;
	private Button barrightbtn;
	private TextView bartitleTxt;
	private ListView xiatalkviewlist;

	private ImageView wifiimg;

	private LinearLayout myfrienditem;
	private ImageView myfriendimg;
	private TextView myfriendtitleTxt;
	private ImageView myfriendjian;

	private LinearLayout mygroupitem;
	private ImageView mygroupimg;
	private TextView mygrouptitleTxt;
	private ImageView mygroupjian;

	private static int refreshCnt = 0;
	private int start = 0;
	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

	private ProgressDialog dialog;
	/**
	 * Profiles of group members parsed from the last successful member lookup; replaced on each
	 * group tap that reaches the handler.
	 */
	private ArrayList<SortModel> friendlist;

	private UrLClient urlclient;
	/**
	 * Member ids of the tapped group, filled on the UI thread by updateGroup and read on the
	 * getfriendlist worker thread as the request's "id" field.
	 */
	private JSONArray jsonarr;
	private AlertWindow alertpop;

	private XiaTalkAdapter adapater;
	/**
	 * Snapshot of the helper's contact map taken in onResume; loadUsersWithRecentChat reads it, so
	 * it must be set before initlist runs.
	 */
	private Map<String, User> contactList;
	
	/**
	 * These three values are saved from the tapped group so the handler can pass them as extras
	 * once the member lookup returns.
	 */
	private String groupid;
	private String groupintroduct;
	private String groupowner;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	};

	private ContextThemeWrapper getApplicationContext() {
		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		if (parentView == null) {
			parentView = inflater.inflate(R.layout.fragment_talk, null);
			setTitle(parentView);
			setUI(parentView);
			barrightbtn.setOnClickListener(new searchclick());
			mygroupitem.setOnClickListener(new mygroupitemclick());
			myfrienditem.setOnClickListener(new myfrienditemclick());
		}
		// A view can have only one parent, so the kept view is detached from any earlier container
		// before being returned for a new one.
		ViewGroup parent = (ViewGroup) parentView.getParent();
		if (parent != null) {
			parent.removeView(parentView);
		}
		return parentView;
	}

	/**
	 * Inflates the shared title bar into this screen's bar container, hides the left button, picks
	 * the wifi icon from StaticData.hasxiawifi and scales the controls; it uses the inflater
	 * field, so onCreateView must store that first.
	 */
	private void setTitle(View parentView) {
		titlebar = (RelativeLayout) inflater.inflate(R.layout.sport_title_bar, null);
		xiatalktitlebar = (RelativeLayout) parentView.findViewById(R.id.xiatalktitlebar);
		xiatalktitlebar.addView(titlebar);
		bartitleTxt = (TextView) titlebar.findViewById(R.id.bartitleTxt);
		barleftbtn = (Button) titlebar.findViewById(R.id.barleftbtn);
		barrightbtn = (Button) titlebar.findViewById(R.id.barrightbtn);
		wifiimg = (ImageView) titlebar.findViewById(R.id.wifiimg);
		barleftbtn.setVisibility(View.GONE);
		if (!StaticData.hasxiawifi) {
			wifiimg.setImageBitmap(StaticData.readBitMap(getActivity(), R.drawable.wifiimg));
		} else {
			wifiimg.setImageBitmap(StaticData.readBitMap(getActivity(), R.drawable.wifion));
		}
		StaticData.buttonnowscale(barleftbtn, 88, 120);
		StaticData.buttonnowscale(barrightbtn, 88, 106);
		StaticData.imageviewnowscale(wifiimg, 88, 45);
		StaticData.relativeLayoutnowscale(xiatalktitlebar, 88, 0);
		bartitleTxt.setText("虾聊");
	}

	/**
	 * Looks up the friend row, group row and chat list; onCreateView attaches listeners to these
	 * fields right after, so this must run before that step.
	 */
	private void setUI(View parentView) {
		myfrienditem = (LinearLayout) parentView.findViewById(R.id.myfrienditem);
		myfriendimg = (ImageView) parentView.findViewById(R.id.myfriendimg);
		myfriendtitleTxt = (TextView) parentView.findViewById(R.id.myfriendtitleTxt);
		myfriendjian = (ImageView) parentView.findViewById(R.id.myfriendjian);
		mygroupitem = (LinearLayout) parentView.findViewById(R.id.mygroupitem);
		mygroupimg = (ImageView) parentView.findViewById(R.id.mygroupimg);
		mygrouptitleTxt = (TextView) parentView.findViewById(R.id.mygrouptitleTxt);
		mygroupjian = (ImageView) parentView.findViewById(R.id.mygroupjian);
		xiatalkviewlist = (ListView) parentView.findViewById(R.id.xiatalkviewlist);
		StaticData.linearlayoutnowscale(myfrienditem, 86, 0);
		StaticData.linearlayoutnowscale(mygroupitem, 86, 0);
		StaticData.imageviewnowscale(myfriendimg, 35, 71);
		StaticData.imageviewnowscale(mygroupimg, 35, 71);
		StaticData.imageviewnowscale(myfriendjian, 38, 20);
		StaticData.imageviewnowscale(mygroupjian, 38, 20);
	}

	/**
	 * Contacts are re-read and the adapter rebuilt each time the fragment resumes, so new
	 * conversations and their order show after returning from a chat.
	 */
	@Override
	public void onResume() {
		super.onResume();
		contactList = ((DemoHXSDKHelper) HXSDKHelper.getInstance()).getContactList();
		initlist();
	}

	/**
	 * Each call builds a new adapter and a new item listener instead of updating the old ones.
	 */
	private void initlist() {
		adapater = new XiaTalkAdapter(getActivity(), loadUsersWithRecentChat());
		xiatalkviewlist.setAdapter(adapater);
		xiatalkviewlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				EMContact emContact = adapater.getItem(position);
				((DemoHXSDKHelper) HXSDKHelper.getInstance()).getContactList();
				// The tapped name is compared case-insensitively with the logged-in user's name; a
				// match shows a toast and opens nothing.
				if (adapater.getItem(position).getUsername()
						.equalsIgnoreCase(MyApplication.getInstance().getUserName())) {
					Toast.makeText(getActivity(), "不能与自己聊天", Toast.LENGTH_SHORT).show();
				} else {

					// Groups need a server round trip before their chat opens; plain contacts open
					// ConnectActivity directly with chatType 1 and the username as both userId and
					// phone.
					if (emContact instanceof EMGroup) {
						// 群聊
						groupid = ((EMGroup) emContact).getGroupId();
						groupintroduct = ((EMGroup) emContact).getDescription();
						groupowner = ((EMGroup) emContact).getOwner();
						updateGroup(groupid);
						
					} else {
						// 私聊
						Intent intent = new Intent(getActivity(), ConnectActivity.class);
						intent.putExtra("chatType", 1);
						intent.putExtra("userId", emContact.getUsername());
						intent.putExtra("phone", emContact.getUsername());
						startActivity(intent);
					}
				}
			}
		});
	}
	
    /**
     * Runs the blocking group fetch on a new thread, then returns to the UI thread to copy the
     * member ids into jsonarr and start getfriendlist. Any exception from the fetch shows a
     * load-failure toast instead, and no request is sent.
     */
    protected void updateGroup(final String groupid) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final EMGroup returnGroup = EMGroupManager.getInstance().getGroupFromServer(groupid);
                    // 已离开页面（Fragment不再依附Activity）时不再交回主线程
                    if (getActivity() == null) {
                        return;
                    }
                    // update UI
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                          	// Members keep their order in the JSONArray; a group with no members
                          	// gives an empty array, and the request is still sent.
                          	List<String> members = new ArrayList<String>();
                          	members.addAll(returnGroup.getMembers());
                              jsonarr = new JSONArray();
                              for (int i = 0; i < members.size(); i++) {
                              	jsonarr.put(members.get(i));
                              }
                              getfriendlist(UrlVO.getpersonlist_Url);
                        }
                    });
                } catch (final Exception e) {
                    // 已离开页面时不再交回主线程
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            // 取不到群信息时提示（页面还在时）
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), "加载数据失败，请检查网络或稍后重试", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        }).start();
    }

	
	/**
	 * Posts {"id": jsonarr} with cookies on a worker thread and reports through
	 * getfriendlistHandler: what 0 when the call returns "success", what 1 when it throws. The
	 * message carries no body; the handler reads the response back from the shared urlclient
	 * field, so that field must still hold this request's client when the message arrives.
	 */
	private void getfriendlist(final String url) {
		new Thread() {
			@Override
			public void run() {
				Message msg = getfriendlistHandler.obtainMessage();
				try {
					urlclient = new UrLClient();
					JSONObject obj = new JSONObject();
					obj.put("id", jsonarr);
					if (urlclient.postsendCookiesData(url, obj, getActivity()).equals("success")) {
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
	
	/**
	 * Parser the handler uses to read the success, data and code fields from the response text.
	 */
	private Json jsonGet = new Json();

	/**
	 * A Handler built without a Looper binds to the thread that creates the fragment, so
	 * handleMessage runs on that thread and may touch views and start activities.
	 */
	@SuppressLint("HandlerLeak")
	Handler getfriendlistHandler = new Handler() {
		public void handleMessage(Message msg) {
			// 已离开页面（Fragment不再依附Activity）时不再处理应答
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 0:
				String httpstr = urlclient.getInput();
				if (httpstr != null && !httpstr.equals("")) {
					// Only a success value of "1" builds contacts and opens the group chat; any
					// other value shows the server's error code as a message.
					if (jsonGet.getReturnValue(httpstr, "success").equals("1")) {
						if (friendlist != null) {
							friendlist.clear();
						}
						friendlist = new ArrayList<SortModel>();
						friendlist = jsonGet.getsortfriendJSONArray(friendlist,
								jsonGet.getReturnValue(httpstr, "data"));
						// 在已有的联系人上添加群成员，不丢掉好友
						Map<String, User> userlist = new HashMap<String, User>(((DemoHXSDKHelper) HXSDKHelper.getInstance()).getContactList());
						ArrayList<String> usernames = new ArrayList<String>();
						// users starts with every existing contact, so the database save below
						// receives the old contacts plus the current user and each member.
						List<User> users = new ArrayList<User>(userlist.values());
						// The current user is built from the stored personid, nickname and photo
						// values and added like a member. A stored photo id of 42 gives the avatar
						// Host_Url + getimg_Url + "?id=42"; an empty photo gives the literal
						// string "null".
						User userpeople = new User();
						userpeople.setUsername(UrlVO.getShareData("personid", getActivity()));
						userpeople.setNick(UrlVO.getShareData("nickname", getActivity()));
						if (!UrlVO.getShareData("photo", getActivity()).equals("")) {
							userpeople.setAvatar(
									UrlVO.Host_Url + UrlVO.getimg_Url + "?id=" + UrlVO.getShareData("photo", getActivity()));
						} else {
							userpeople.setAvatar("null");
						}
						userlist.put(userpeople.getUsername(), userpeople);
						users.add(userpeople);
						usernames.add(userpeople.getUsername());
						for (int i = 0; i < friendlist.size(); i++) {
							User user = new User();
							user.setUsername(friendlist.get(i).getId());
							user.setNick(friendlist.get(i).getName());
							// Members follow the same avatar rule as the current user: a URL built
							// from their image id, or "null" when it is empty.
							String imgurl = "null";
							if (!friendlist.get(i).getImgurl().equals("")) {
								imgurl = UrlVO.Host_Url + UrlVO.getimg_Url + "?id="
										+ friendlist.get(i).getImgurl().toString();
							}
							user.setAvatar(imgurl);
							userlist.put(user.getUsername(), user);
							users.add(user);
							usernames.add(user.getUsername());
						}
						((DemoHXSDKHelper) HXSDKHelper.getInstance()).setContactList(userlist);
						UserDao dao = new UserDao(getActivity());
						dao.saveContactList(users);
						Intent intent = new Intent(getActivity(), ConnectActivity.class);
						intent.putExtra("chatType", 2);
						intent.putExtra("groupId", groupid);
						intent.putExtra("groupIntroduct", groupintroduct);
						intent.putExtra("groupowner", groupowner);
						startActivity(intent);

					} else {
						// ErrorReport turns the server's code field into the text shown to the
						// user.
						Toast.makeText(getActivity(), ErrorReport.ErrorReportStr(jsonGet.getReturnValue(httpstr, "code")),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					// A null or empty body returns at once: no toast, no chat, and
					// super.handleMessage is skipped.
					return;
				}
				break;
			case 1:
				// The exception path shows the client's wrongstr text as the toast.
				Toast.makeText(getActivity(), urlclient.wrongstr, Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 获取有聊天记录的用户和群
	 */
	private List<EMContact> loadUsersWithRecentChat() {
		// Adds each contact whose conversation, looked up by username, holds at least one message,
		// then each joined group whose conversation, looked up by group id, does; the sort that
		// follows mixes the two kinds by time.
		EMChatManager.getInstance().getAllConversations();
		List<EMContact> resultList = new ArrayList<EMContact>();
		for (User user : contactList.values()) {
			EMConversation conversation = EMChatManager.getInstance().getConversation(user.getUsername());

			if (conversation.getMsgCount() > 0) {
				resultList.add(user);
			}
		}
		for (EMGroup group : EMGroupManager.getInstance().getAllGroups()) {
			EMConversation conversation = EMChatManager.getInstance().getConversation(group.getGroupId());
			if (conversation.getMsgCount() > 0) {
				resultList.add(group);
			}
		}
		sortUserByLastChatTime(resultList);
		return resultList;
	}

	/**
	 * Sorts newest first: compare returns 1 when the second item's last message is later. With
	 * last times 100 and 200, compare(item100, item200) returns 1, so item200 is placed first;
	 * equal times return 0 and keep their relative order.
	 */
	private void sortUserByLastChatTime(List<EMContact> contactList) {
		Collections.sort(contactList, new Comparator<EMContact>() {
			@Override
			public int compare(EMContact user1, EMContact user2) {
				EMConversation conversation1 = EMChatManager.getInstance().getConversation(user1.getUsername());
				EMConversation conversation2 = EMChatManager.getInstance().getConversation(user2.getUsername());
				EMMessage user2LastMessage = conversation2.getLastMessage();
				EMMessage user1LastMessage = conversation1.getLastMessage();
				if (user2LastMessage.getMsgTime() == user1LastMessage.getMsgTime()) {
					return 0;
				}
				return user2LastMessage.getMsgTime() > user1LastMessage.getMsgTime() ? 1 : -1;
			}
		});
	}

	/**
	 * Each of the three row and button listeners opens its screen with no extras and keeps no
	 * state in this fragment.
	 */
	private class myfrienditemclick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent i = new Intent(getActivity(), FriendActivity.class);
			startActivity(i);
		}
	}

	private class mygroupitemclick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent i = new Intent(getActivity(), GroupActivity.class);
			startActivity(i);
		}
	}

	private class searchclick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent i = new Intent(getActivity(), SearchFriendActivity.class);
			startActivity(i);
		}
	}

}
