package com.easemob.chat;

import backend.Chat;

import org.json.JSONObject;

import java.util.List;

/**
 * 替身：环信聊天SDK（com.easemob，没有注册中心提供）中App调用的成员。
 * 账号、好友、黑名单、群组和消息都在替身后台的聊天服务（backend.Chat）里。
 */
public class EMGroup extends EMContact {
	private String description;
	private String owner;
	private List<String> members;

	EMGroup(JSONObject group) throws Exception {
		username = group.getString("_id");
		nick = group.getString("name");
		description = group.optString("desc");
		owner = group.getString("owner");
		members = Chat.members(group);
	}

	public String getGroupId() {
		return username;
	}

	public String getGroupName() {
		return nick;
	}

	public String getDescription() {
		return description;
	}

	public String getOwner() {
		return owner;
	}

	public List<String> getMembers() {
		return members;
	}
}
