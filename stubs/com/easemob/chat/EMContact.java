package com.easemob.chat;

/**
 * 替身：环信聊天SDK（com.easemob，没有注册中心提供）中App调用的成员。
 * 账号、好友、黑名单、群组和消息都在替身后台的聊天服务（backend.Chat）里。
 */
public class EMContact {
	protected String username;
	protected String nick;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}
}
