package com.drarovan.xiakeschool;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.drarovan.chatpackage.DemoHXSDKHelper;
import com.drarovan.chatpackage.controller.HXSDKHelper;
import com.drarovan.chatpackage.domain.User;
import com.drarovan.chatpackage.utils.CommonUtils;
import com.drarovan.staticPackage.MyApplication;
import com.drarovan.staticPackage.StaticData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 聊天：单聊（chatType 1，userId）或群聊（chatType 2，groupId、groupIntroduct、groupowner）。
 * 群聊显示群公告，群主可以修改群公告、邀请好友
 */
public class ConnectActivity extends BaseActivity {
	private LayoutInflater inflater;
	private RelativeLayout titlebar, connecttitlebar;
	private TextView bartitleTxt;
	private Button barleftbtn, barrightbtn;
	private ImageView wifiimg;
	private LinearLayout connectnoticecontent;
	private TextView connectnoticeTxt;
	private Button connecteditbtn;
	private ListView connectlistview;
	private EditText connectwriteTxt;
	private Button connectsendbtn;

	private int chatType;
	private String tochatid;// 好友的用户名或群id
	private String groupintroduct, groupowner;
	private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private SimpleDateFormat timeformat = new SimpleDateFormat("MM-dd HH:mm");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_connect);
		MyApplication.getInstance().addActivity(this);
		inflater = LayoutInflater.from(this);
		Intent i = getIntent();
		chatType = i.getIntExtra("chatType", 1);
		setTitle();
		setUI();
		if (chatType == 1) {
			tochatid = i.getStringExtra("userId");
			bartitleTxt.setText(nick(tochatid));
		} else {
			tochatid = i.getStringExtra("groupId");
			groupintroduct = i.getStringExtra("groupIntroduct");
			groupowner = i.getStringExtra("groupowner");
			for (EMGroup group : EMGroupManager.getInstance().getAllGroups()) {
				if (group.getGroupId().equals(tochatid)) {
					bartitleTxt.setText(group.getGroupName());
				}
			}
			connectnoticecontent.setVisibility(View.VISIBLE);
			connectnoticeTxt.setText(groupintroduct);
			// 群主才能改公告、邀请
			if (groupowner.equals(MyApplication.getInstance().getUserName())) {
				barrightbtn.setVisibility(View.VISIBLE);
			} else {
				connecteditbtn.setVisibility(View.GONE);
			}
		}
		barleftbtn.setOnClickListener(new backclick());
		barrightbtn.setOnClickListener(new inviateclick());
		connecteditbtn.setOnClickListener(new editclick());
		connectsendbtn.setOnClickListener(new sendclick());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 打开会话即已读
		EMChatManager.getInstance().getConversation(tochatid).resetUnreadMsgCount();
		initlist();
	}

	private void setTitle() {
		titlebar = (RelativeLayout) inflater.inflate(R.layout.sport_title_bar, null);
		connecttitlebar = (RelativeLayout) findViewById(R.id.connecttitlebar);
		connecttitlebar.addView(titlebar);
		bartitleTxt = (TextView) titlebar.findViewById(R.id.bartitleTxt);
		barleftbtn = (Button) titlebar.findViewById(R.id.barleftbtn);
		barrightbtn = (Button) titlebar.findViewById(R.id.barrightbtn);
		wifiimg = (ImageView) titlebar.findViewById(R.id.wifiimg);
		barleftbtn.setBackgroundResource(R.drawable.back_btn);
		barrightbtn.setBackgroundResource(0);
		barrightbtn.setText("邀请");
		barrightbtn.setVisibility(View.INVISIBLE);
		if (!StaticData.hasxiawifi) {
			wifiimg.setImageBitmap(StaticData.readBitMap(this, R.drawable.wifiimg));
		} else {
			wifiimg.setImageBitmap(StaticData.readBitMap(this, R.drawable.wifion));
		}
		StaticData.buttonnowscale(barleftbtn, 88, 120);
		StaticData.buttonnowscale(barrightbtn, 88, 106);
		StaticData.imageviewnowscale(wifiimg, 88, 45);
		StaticData.relativeLayoutnowscale(connecttitlebar, 88, 0);
	}

	private void setUI() {
		connectnoticecontent = (LinearLayout) findViewById(R.id.connectnoticecontent);
		connectnoticeTxt = (TextView) findViewById(R.id.connectnoticeTxt);
		connecteditbtn = (Button) findViewById(R.id.connecteditbtn);
		connectlistview = (ListView) findViewById(R.id.connectlistview);
		connectwriteTxt = (EditText) findViewById(R.id.connectwriteTxt);
		connectsendbtn = (Button) findViewById(R.id.connectsendbtn);
		StaticData.buttonnowscale(connectsendbtn, 72, 120);
	}

	/**
	 * 联系人的昵称（联系人缓存里没有就用用户名）
	 */
	private String nick(String username) {
		User user = ((DemoHXSDKHelper) HXSDKHelper.getInstance()).getContactList().get(username);
		return user != null && user.getNick() != null ? user.getNick() : username;
	}

	/**
	 * 会话的消息，最新的在最后
	 */
	private void initlist() {
		list.clear();
		for (EMMessage message : EMChatManager.getInstance().getConversation(tochatid).getAllMessages()) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("user", nick(message.getFrom()) + "  " + timeformat.format(new Date(message.getMsgTime())));
			map.put("content", CommonUtils.getMessageDigest(message, this));
			list.add(map);
		}
		connectlistview.setAdapter(new SimpleAdapter(this, list, R.layout.connect_list_item,
				new String[] { "user", "content" }, new int[] { R.id.connectuserTxt, R.id.connectcontentTxt }));
	}

	private class sendclick implements OnClickListener {
		@Override
		public void onClick(View v) {
			final String content = connectwriteTxt.getText().toString().trim();
			if (content.equals("")) {
				return;
			}
			new Thread(new Runnable() {
				public void run() {
					try {
						EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
						if (chatType == 2) {
							message.setChatType(EMMessage.ChatType.GroupChat);
						}
						message.addBody(new TextMessageBody(content));
						message.setReceipt(tochatid);
						EMChatManager.getInstance().sendMessage(message);
						runOnUiThread(new Runnable() {
							public void run() {
								connectwriteTxt.setText("");
								initlist();
							}
						});
					} catch (EaseMobException e) {
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(ConnectActivity.this, "发送失败，请检查网络或稍后重试", Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			}).start();
		}
	}

	private class editclick implements OnClickListener {
		@Override
		public void onClick(View v) {
			Intent i = new Intent(ConnectActivity.this, EditGroupActivity.class);
			i.putExtra("groupid", tochatid);
			i.putExtra("groupcontent", groupintroduct);
			startActivityForResult(i, 1);
		}
	}

	private class inviateclick implements OnClickListener {
		@Override
		public void onClick(View v) {
			Intent i = new Intent(ConnectActivity.this, InviateFriendActivity.class);
			i.putExtra("groupId", tochatid);
			startActivityForResult(i, 2);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == 1) {
			groupintroduct = data.getStringExtra("content");
			connectnoticeTxt.setText(groupintroduct);
		}
		if (requestCode == 2) {
			addmembers(data.getStringArrayExtra("newmembers"));
		}
	}

	/**
	 * 把邀请的好友加进群
	 */
	private void addmembers(final String[] newmembers) {
		new Thread(new Runnable() {
			public void run() {
				try {
					EMGroupManager.getInstance().addUsersToGroup(tochatid, newmembers);
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(ConnectActivity.this, "邀请成功", Toast.LENGTH_SHORT).show();
						}
					});
				} catch (EaseMobException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(ConnectActivity.this, "邀请失败，请检查网络或稍后重试", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}

	private class backclick implements OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		connecttitlebar.removeAllViews();
		connecttitlebar = null;
		connectlistview = null;
		setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();
	}
}
