package com.easemob.util;

import android.util.Log;

/**
 * 替身：环信聊天SDK（com.easemob，没有注册中心提供）中App调用的成员。
 * 账号、好友、黑名单、群组和消息都在替身后台的聊天服务（backend.Chat）里。
 */
public class EMLog {
	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
