package com.easemob.chat;

import backend.Chat;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 替身：环信聊天SDK（com.easemob，没有注册中心提供）中App调用的成员。
 * 账号、好友、黑名单、群组和消息都在替身后台的聊天服务（backend.Chat）里。
 */
public class EMConversation {
	private final String id;

	EMConversation(String id) {
		this.id = id;
	}

	public List<EMMessage> getAllMessages() {
		List<EMMessage> list = new ArrayList<EMMessage>();
		try {
			// Builds new message objects from the backend on each call, unlike the SDK, which
			// returns the conversation's in-memory list.
			for (JSONObject m : Chat.get().messages(EMChatManager.getInstance().currentUser, id)) {
				EMMessage message = new EMMessage();
				message.from = m.getString("from");
				message.to = m.getString("to");
				message.time = m.getLong("time");
				message.chatType = m.getBoolean("group") ? EMMessage.ChatType.GroupChat : EMMessage.ChatType.Chat;
				message.body = new TextMessageBody(m.getString("text"));
				list.add(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public int getMsgCount() {
		return getAllMessages().size();
	}

	public EMMessage getLastMessage() {
		List<EMMessage> list = getAllMessages();
		return list.isEmpty() ? null : list.get(list.size() - 1);
	}

	public int getUnreadMsgCount() {
		try {
			return Chat.get().unread(EMChatManager.getInstance().currentUser, id);
		} catch (Exception e) {
			return 0;
		}
	}

	public void resetUnreadMsgCount() {
		try {
			Chat.get().markRead(EMChatManager.getInstance().currentUser, id);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
