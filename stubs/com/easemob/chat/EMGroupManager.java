package com.easemob.chat;

import backend.Chat;

import com.easemob.exceptions.EaseMobException;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 替身：环信聊天SDK（com.easemob，没有注册中心提供）中App调用的成员。
 * 账号、好友、黑名单、群组和消息都在替身后台的聊天服务（backend.Chat）里。
 */
public class EMGroupManager {
	private static EMGroupManager instance = new EMGroupManager();

	public static EMGroupManager getInstance() {
		return instance;
	}

	public void loadAllGroups() {
	}

	public List<EMGroup> getAllGroups() {
		try {
			return getGroupsFromServer();
		} catch (EaseMobException e) {
			return new ArrayList<EMGroup>();
		}
	}

	public List<EMGroup> getGroupsFromServer() throws EaseMobException {
		try {
			List<EMGroup> list = new ArrayList<EMGroup>();
			for (JSONObject group : Chat.get().groups(EMChatManager.getInstance().currentUser)) {
				list.add(new EMGroup(group));
			}
			return list;
		} catch (Exception e) {
			throw new EaseMobException(e.toString());
		}
	}

	public EMGroup getGroupFromServer(String groupId) throws EaseMobException {
		try {
			return new EMGroup(Chat.get().group(groupId));
		} catch (Exception e) {
			throw new EaseMobException(e.toString());
		}
	}

	/**
	 * Ignores allowInvite and maxUsers, which the SDK applies to the new group.
	 */
	public EMGroup createPrivateGroup(String groupName, String desc, String[] members, boolean allowInvite,
			int maxUsers) throws EaseMobException {
		try {
			return new EMGroup(Chat.get().createGroup(EMChatManager.getInstance().currentUser, groupName, desc, members));
		} catch (Exception e) {
			throw new EaseMobException(e.toString());
		}
	}

	public void addUsersToGroup(String groupId, String[] newmembers) throws EaseMobException {
		try {
			Chat.get().addMembers(groupId, newmembers);
		} catch (Exception e) {
			throw new EaseMobException(e.toString());
		}
	}
}
