/*
 * A chat contact built on EMContact that adds a group header letter and an avatar address.
 */
package com.drarovan.chatpackage.domain;

import com.easemob.chat.EMContact;

/**
 * 聊天联系人
 */
public class User extends EMContact {
	private String header;// 分组首字母
	private String avatar;// 头像地址，没有为"null"

	public void setHeader(String header) {
		this.header = header;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
