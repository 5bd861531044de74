package com.easemob.chat;

import android.content.Context;
import android.content.SharedPreferences;

import backend.Chat;

import com.easemob.EMCallBack;
import com.easemob.exceptions.EaseMobException;

import java.util.Hashtable;

/**
 * 替身：环信聊天SDK（com.easemob，没有注册中心提供）中App调用的成员。
 * 账号、好友、黑名单、群组和消息都在替身后台的聊天服务（backend.Chat）里。
 */
public class EMChatManager {
	private static EMChatManager instance = new EMChatManager();
	private EMChatOptions options = new EMChatOptions();
	private SharedPreferences prefs;
	String currentUser;

	public static EMChatManager getInstance() {
		return instance;
	}

	void restore(Context context) {
		prefs = context.getSharedPreferences("easemob", Context.MODE_PRIVATE);
		currentUser = prefs.getString("user", null);
	}

	public EMChatOptions getChatOptions() {
		return options;
	}

	/**
	 * Runs on the calling thread and calls back before returning, unlike the SDK, which logs in
	 * asynchronously.
	 */
	public void login(String username, String password, EMCallBack callback) {
		try {
			if (Chat.get().login(username, password)) {
				currentUser = username;
				if (prefs != null) {
					prefs.edit().putString("user", username).commit();
				}
				callback.onSuccess();
				return;
			}
			callback.onError(-1005, "用户名或密码错误");
		} catch (Exception e) {
			callback.onError(-1001, e.toString());
		}
	}

	public void logout() {
		currentUser = null;
		if (prefs != null) {
			prefs.edit().remove("user").commit();
		}
	}

	public void loadAllConversations() {
	}

	public Hashtable<String, EMConversation> getAllConversations() {
		Hashtable<String, EMConversation> all = new Hashtable<String, EMConversation>();
		try {
			for (String id : Chat.get().conversations(currentUser)) {
				all.put(id, new EMConversation(id));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return all;
	}

	public EMConversation getConversation(String id) {
		return new EMConversation(id);
	}

	/**
	 * The nick is ignored and only login is checked, unlike the SDK, which sends it to the server.
	 */
	public boolean updateCurrentUserNick(String nick) {
		return currentUser != null;
	}

	public void sendMessage(EMMessage message) throws EaseMobException {
		if (currentUser == null) {
			throw new EaseMobException("not logged in");
		}
		try {
			message.from = currentUser;
			message.time = System.currentTimeMillis();
			Chat.get().send(currentUser, message.to, message.chatType == EMMessage.ChatType.GroupChat,
					message.body.getMessage());
		} catch (Exception e) {
			throw new EaseMobException(e.toString());
		}
	}
}
