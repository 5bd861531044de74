package com.easemob.chat;

import android.content.Context;

/**
 * 替身：环信聊天SDK（com.easemob，没有注册中心提供）中App调用的成员。
 * 账号、好友、黑名单、群组和消息都在替身后台的聊天服务（backend.Chat）里。
 */
public class EMChat {
	private static EMChat instance = new EMChat();

	public static EMChat getInstance() {
		return instance;
	}

	/** 恢复上次登录的账号（自动登录） */
	public void init(Context context) {
		EMChatManager.getInstance().restore(context);
	}

	/**
	 * Ignored in this stub; the SDK turns on its debug logging.
	 */
	public void setDebugMode(boolean debug) {
	}
}
