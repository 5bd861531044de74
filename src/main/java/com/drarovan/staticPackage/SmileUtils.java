/*
 * Turns emoticon codes in a text into images: each pattern in the emoticons map is searched in the
 * text, and each match is covered by an ImageSpan of its drawable resource.
 */
package com.drarovan.staticPackage;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情：文字里的表情代码显示成图片
 */
public class SmileUtils {
	// 表情代码 → 图片资源（没有表情图，表是空的）
	private static final Map<Pattern, Integer> emoticons = new HashMap<Pattern, Integer>();

	public static Spannable getSmiledText(Context context, String text) {
		Spannable spannable = Spannable.Factory.getInstance().newSpannable(text);
		for (Map.Entry<Pattern, Integer> entry : emoticons.entrySet()) {
			Matcher matcher = entry.getKey().matcher(spannable);
			while (matcher.find()) {
				// EXCLUSIVE_EXCLUSIVE keeps text typed at either edge outside the image span.
				spannable.setSpan(new ImageSpan(context, entry.getValue()), matcher.start(), matcher.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}
}
