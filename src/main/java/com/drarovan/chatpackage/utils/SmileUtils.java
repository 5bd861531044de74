package com.drarovan.chatpackage.utils;

import android.content.Context;
import android.text.Spannable;

/**
 * 聊天文字里的表情
 */
public class SmileUtils {
	/**
	 * 转成可加样式的文字；App没有表情图片，文字原样保留
	 */
	public static Spannable getSmiledText(Context context, CharSequence text) {
		return Spannable.Factory.getInstance().newSpannable(text);
	}
}
