package com.facebook.drawee.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 替身：Fresco的SimpleDraweeView（见Fresco替身）。
 * 是一个ImageView，setImageURI把网络图片交给Universal Image Loader加载。
 */
public class SimpleDraweeView extends ImageView {
	public SimpleDraweeView(Context context) {
		super(context);
	}

	public SimpleDraweeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setImageURI(Uri uri) {
		ImageLoader.getInstance().displayImage(uri == null ? null : uri.toString(), this);
	}
}
