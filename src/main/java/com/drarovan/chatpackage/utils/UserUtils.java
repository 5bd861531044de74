/*
 * Shows a chat user's avatar, found through the contact list of the registered helper.
 */
package com.drarovan.chatpackage.utils;

import android.content.Context;
import android.widget.ImageView;

import com.drarovan.chatpackage.DemoHXSDKHelper;
import com.drarovan.chatpackage.controller.HXSDKHelper;
import com.drarovan.chatpackage.domain.User;
import com.drarovan.xiakeschool.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 聊天用户的资料
 */
public class UserUtils {
	/**
	 * 显示联系人的头像，没有头像（"null"）显示默认头像
	 */
	public static void setUserAvatar(Context context, String username, ImageView imageView) {
		// The cast requires the registered HXSDKHelper to be a DemoHXSDKHelper; the lookup may
		// load saved contacts from the database.
		User user = ((DemoHXSDKHelper) HXSDKHelper.getInstance()).getContactList().get(username);
		if (user != null && user.getAvatar() != null && !user.getAvatar().equals("null")) {
			ImageLoader.getInstance().displayImage(user.getAvatar(), imageView);
		} else {
			// Used when the user is not a known contact, has no avatar, or has the text "null".
			imageView.setImageResource(R.drawable.default_avatar);
		}
	}
}
