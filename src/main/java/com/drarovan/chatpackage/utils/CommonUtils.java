/*
 * Helpers for showing chat messages, here the one-line digest of a message.
 */
package com.drarovan.chatpackage.utils;

import android.content.Context;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

/**
 * 聊天用的工具方法
 */
public class CommonUtils {
	/**
	 * 消息的摘要（会话列表里显示）；App只发文字消息
	 */
	public static String getMessageDigest(EMMessage message, Context context) {
		String digest = "";
		switch (message.getType()) {
		// Only text messages produce a digest; every other type returns the empty string.
		case TXT:
			digest = ((TextMessageBody) message.getBody()).getMessage();
			break;
		}
		return digest;
	}
}
