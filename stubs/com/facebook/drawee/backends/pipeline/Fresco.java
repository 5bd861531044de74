package com.facebook.drawee.backends.pipeline;

import android.content.Context;

/**
 * 替身：Fresco图片库（只以带本地库的Android包发布，Maven构建和Robolectric加载不了）。
 * 图片由SimpleDraweeView交给Universal Image Loader加载，这里无需初始化。
 */
public class Fresco {
	/**
	 * Empty, unlike Fresco, which sets up its image pipeline here.
	 */
	public static void initialize(Context context) {
	}
}
