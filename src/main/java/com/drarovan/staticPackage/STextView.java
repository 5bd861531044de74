/*
 * Custom TextView that applies colour, size and click spans to the text it is given. Two methods
 * find every occurrence of a substring and style each one. The other three style fixed index
 * ranges derived from the lengths of the strings passed in, so the text must be laid out to match
 * those offsets. Those three scale sizes by StaticData.nowscale, and one attaches a clickable span
 * that opens SportDetailActivity.
 */
package com.drarovan.staticPackage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.drarovan.xiakeschool.SportDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class STextView extends TextView {

	public STextView(Context context, AttributeSet attrs) {

		super(context, attrs);
	}

	/**
	 * 超链接文字的改变
	 */
	public void setSpecifiedTextsColor(String text, String specifiedTexts,
			int color) {
		// Collects the start of every non-overlapping occurrence. Each pass searches the remainder
		// after the last match and adds the offset back; for "abXabYab" and "ab" the starts are 0,
		// 3 and 6. specifiedTexts must be non-empty, because an empty string is found at index 0
		// on every pass and the loop never advances.
		List<Integer> sTextsStartList = new ArrayList<Integer>();
		String sTemp = text;
		int sStart = 0;
		int i = 0;
		int lengthFront = 0;
		int sTextLength = specifiedTexts.length();

		while ((sStart = sTemp.indexOf(specifiedTexts)) != -1) {
			i = sStart + lengthFront;
			lengthFront = i + sTextLength;
			sTemp = text.substring(lengthFront);
			sTextsStartList.add(i);
		}
		SpannableStringBuilder styledText = new SpannableStringBuilder(text);
		for (Integer start : sTextsStartList) {
			styledText.setSpan(new ForegroundColorSpan(color), start,
					(start + sTextLength),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		this.setText(styledText);
	}
	
	/**
	 * 超链接字体大小的改变
	 */
	public void setSpecifiedTextsSize(String text, String specifiedTexts,
			int size) {
		// Same search as setSpecifiedTextsColor; AbsoluteSizeSpan(int) takes pixels, and the size
		// is not scaled here.
		List<Integer> sTextsStartList = new ArrayList<Integer>();
		String sTemp = text;
		int sStart = 0;
		int i = 0;
		int lengthFront = 0;
		int sTextLength = specifiedTexts.length();

		while ((sStart = sTemp.indexOf(specifiedTexts)) != -1) {
			i = sStart + lengthFront;
			lengthFront = i + sTextLength;
			sTemp = text.substring(lengthFront);
			sTextsStartList.add(i);
		}
		SpannableStringBuilder styledText = new SpannableStringBuilder(text);
		for (Integer start : sTextsStartList) {
			styledText.setSpan(new AbsoluteSizeSpan(size), start,
					(start + sTextLength),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		this.setText(styledText);
	}

	public void setSpecifiedTextsColorSize(Spannable text,
			String specifiedTexts1, int color, int size,
			String specifiedTexts2, int color1, int size1) {
		SpannableStringBuilder styledText = new SpannableStringBuilder(text);
		// Styles [0, len1) with color and size, then [len1+3, len1+3+len2) with color1 and size1,
		// leaving three characters between unstyled. With lengths 4 and 5, the spans are 0–4 and
		// 7–12. A shorter text makes setSpan throw IndexOutOfBoundsException.
		styledText.setSpan(new ForegroundColorSpan(color), 0,
				specifiedTexts1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		styledText.setSpan(new AbsoluteSizeSpan((int) (size * StaticData.nowscale)), 0,
				specifiedTexts1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		styledText.setSpan(new ForegroundColorSpan(color1),
				specifiedTexts1.length() + 3, specifiedTexts1.length() + 3
						+ specifiedTexts2.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		styledText.setSpan(new AbsoluteSizeSpan((int) (size1 * StaticData.nowscale)),
				specifiedTexts1.length() + 3, specifiedTexts1.length() + 3
						+ specifiedTexts2.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		this.setText(styledText, BufferType.SPANNABLE);
	}
	/**
	 * 文字的改变
	 */
	public void setSpecifiedclickTextsColorSize(Spannable text,
			String specifiedTexts1, int color, int size,
			String specifiedTexts2, int color1, int size1, Context context) {
		// With an empty first string, the text is shown without spans, and the other arguments are
		// ignored.
		if (!specifiedTexts1.equals("")) {
			SpannableStringBuilder styledText = new SpannableStringBuilder(text);
			styledText.setSpan(new ForegroundColorSpan(color), 0,
					specifiedTexts1.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			styledText.setSpan(new AbsoluteSizeSpan((int) (size * StaticData.nowscale)),
					0, specifiedTexts1.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// The second range is [len1, len1+len2-3). With lengths 4 and 10 it covers 4–11,
			// leaving the last three characters of the second string unstyled. If len2 is below 3,
			// the end falls before the start and setSpan throws.
			styledText.setSpan(new ForegroundColorSpan(color1),
					specifiedTexts1.length(), specifiedTexts1.length()
							+ specifiedTexts2.length() - 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			styledText.setSpan(new AbsoluteSizeSpan((int) (size1 * StaticData.nowscale)),
					specifiedTexts1.length(), specifiedTexts1.length()
							+ specifiedTexts2.length() - 3,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			this.setText(styledText);
		} else {
			SpannableStringBuilder styledText = new SpannableStringBuilder(text);
			this.setText(styledText, BufferType.SPANNABLE);
		}

	}
/**
 * 超链接道文字
 */
	public void setSpecifiedtwoclickTextsColorSize(Spannable text,
			String specifiedTexts1, int color, final Context mycontext,
			final String sportid) {
		SpannableStringBuilder styledText = new SpannableStringBuilder(text);
		// mycontext must be an Activity for the cast in onClick; the id travels under the
		// "sportid" extra.
		OnClickListener l1 = new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(mycontext, SportDetailActivity.class);
				i.putExtra("sportid", sportid);
				((Activity) mycontext).startActivity(i);

			}
		};

		// Both spans cover specifiedTexts1 starting at index 8, so the text needs eight characters
		// before it and a length of at least len1+8.
		styledText.setSpan(new ForegroundColorSpan(color), 8,
				specifiedTexts1.length() + 8,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// A ClickableSpan receives taps only if the TextView's movement method dispatches them,
		// for example LinkMovementMethod.
		styledText.setSpan(new Clickable(l1), 8,
				specifiedTexts1.length() + 8,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		this.setText(styledText, BufferType.SPANNABLE);

	}

	/**
	 * Adapts a View.OnClickListener to a ClickableSpan, so tapping the span runs the given
	 * listener.
	 */
	protected class Clickable extends ClickableSpan implements OnClickListener {
		private final OnClickListener mListener;

		public Clickable(OnClickListener l) {
			mListener = l;
		}

		/**
		 * 重写父类点击事件
		 */
		@Override
		public void onClick(View v) {
			mListener.onClick(v);
		}

		/**
		 * 重写父类updateDrawState方法 我们可以给TextView设置字体颜色,背景颜色等等...
		 */
		@Override
		public void updateDrawState(TextPaint ds) {
			// Does not call super; the span is drawn in the paint's link colour with an underline.
			ds.setColor(ds.linkColor);
			ds.setUnderlineText(true); // 设置超链接下划线
		}
	}

}
