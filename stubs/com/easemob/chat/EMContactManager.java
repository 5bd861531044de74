package com.easemob.chat;

import backend.Chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.List;

/**
 * 替身：环信聊天SDK（com.easemob，没有注册中心提供）中App调用的成员。
 * 账号、好友、黑名单、群组和消息都在替身后台的聊天服务（backend.Chat）里。
 */
public class EMContactManager {
	private static EMContactManager instance = new EMContactManager();

	public static EMContactManager getInstance() {
		return instance;
	}

	public List<String> getContactUserNames() throws EaseMobException {
		try {
			return Chat.get().contacts(EMChatManager.getInstance().currentUser);
		} catch (Exception e) {
			throw new EaseMobException(e.toString());
		}
	}

	public List<String> getBlackListUsernames() {
		try {
			return Chat.get().blacklist(EMChatManager.getInstance().currentUser);
		} catch (Exception e) {
			return new ArrayList<String>();
		}
	}

	/**
	 * The both flag is ignored here; the SDK uses it to block both ways.
	 */
	public void addUserToBlackList(String username, boolean both) throws EaseMobException {
		setBlack(username, true);
	}

	public void deleteUserFromBlackList(String username) throws EaseMobException {
		setBlack(username, false);
	}

	private void setBlack(String username, boolean black) throws EaseMobException {
		try {
			Chat.get().setBlack(EMChatManager.getInstance().currentUser, username, black);
		} catch (Exception e) {
			throw new EaseMobException(e.toString());
		}
	}
}
