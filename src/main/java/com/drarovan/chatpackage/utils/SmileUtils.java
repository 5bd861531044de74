/*
 * Forwards chat text to staticPackage.SmileUtils, converting the CharSequence to a String first.
 */
package com.drarovan.chatpackage.utils;

import android.content.Context;
import android.text.Spannable;

/**
 * 聊天文字里的表情，同虾圈（staticPackage.SmileUtils）
 */
public class SmileUtils {
	public static Spannable getSmiledText(Context context, CharSequence text) {
		return com.drarovan.staticPackage.SmileUtils.getSmiledText(context, text.toString());
	}
}
