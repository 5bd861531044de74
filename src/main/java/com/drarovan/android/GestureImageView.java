/*
 * A SimpleDraweeView subclass with only the two usual constructors, so it loads images as
 * SimpleDraweeView does and can be inflated from layouts.
 */
package com.drarovan.android;

import android.content.Context;
import android.util.AttributeSet;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 大图显示用的ImageView（缩放动画接口以它为参数）；
 * 是SimpleDraweeView，因为OneXiaCircleActivity的大图按SimpleDraweeView取用同一布局
 */
public class GestureImageView extends SimpleDraweeView {

	public GestureImageView(Context context) {
		super(context);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
