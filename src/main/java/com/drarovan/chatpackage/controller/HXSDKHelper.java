/*
 * Holds the single chat helper instance and the chat account id and password, mirrored into the
 * "hxsdk" shared preferences. onInit must run before the setters or logout can persist anything;
 * until then preferences is null and they change only the fields. logout ends the chat session,
 * clears both fields and both stored keys, then reports success to the callback.
 */
package com.drarovan.chatpackage.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

/**
 * 环信SDK的辅助类，全局只有一个实例（构造时登记）；
 * 聊天账号和密码保存在preference里
 */
public abstract class HXSDKHelper {
	private static HXSDKHelper me;
	private SharedPreferences preferences;
	private String hxId;
	private String password;
	protected Context appContext;

	public HXSDKHelper() {
		// Each newly constructed helper replaces the previous one as the instance getInstance
		// returns.
		me = this;
	}

	public static HXSDKHelper getInstance() {
		return me;
	}

	public synchronized boolean onInit(Context context) {
		appContext = context;
		preferences = context.getSharedPreferences("hxsdk", Context.MODE_PRIVATE);
		hxId = preferences.getString("hxid", null);
		password = preferences.getString("hxpwd", null);
		return true;
	}

	public String getHXId() {
		return hxId;
	}

	public String getPassword() {
		return password;
	}

	public void setHXId(String hxId) {
		this.hxId = hxId;
		if (preferences != null) {
			// commit writes synchronously on the calling thread.
			preferences.edit().putString("hxid", hxId).commit();
		}
	}

	public void setPassword(String password) {
		this.password = password;
		if (preferences != null) {
			preferences.edit().putString("hxpwd", password).commit();
		}
	}

	public boolean isLogined() {
		// Both the id and the password must be present.
		return hxId != null && password != null;
	}

	/**
	 * 退出聊天并清除保存的账号
	 */
	public void logout(boolean unbindDeviceToken, EMCallBack callback) {
		EMChatManager.getInstance().logout();
		hxId = null;
		password = null;
		if (preferences != null) {
			preferences.edit().remove("hxid").remove("hxpwd").commit();
		}
		if (callback != null) {
			// Called directly on the caller's thread once everything is cleared.
			callback.onSuccess();
		}
	}
}
