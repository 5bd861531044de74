package com.drarovan.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 大图显示用的ImageView（缩放动画接口以它为参数）
 */
public class GestureImageView extends ImageView {

	public GestureImageView(Context context) {
		super(context);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GestureImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
