/*
 * Caps the text length by working out how much room an edit leaves and trimming the inserted range
 * to that count.
 */
package com.drarovan.staticPackage;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 限制输入框最多输入的字符数，超出部分截掉
 */
public class CustomLengthFilter implements InputFilter {
	private int max;

	public CustomLengthFilter(int max) {
		this.max = max;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		// 剩余可输入的字符数
		int keep = max - (dest.length() - (dend - dstart));
		if (keep <= 0) {
			return "";
		} else if (keep >= end - start) {
			return null;
		}
		// With max 10, 8 characters present and nothing selected, pasting 5 gives keep 2, so only
		// the first 2 are inserted.
		return source.subSequence(start, start + keep);
	}
}
