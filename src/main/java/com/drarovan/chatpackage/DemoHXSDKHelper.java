package com.drarovan.chatpackage;

import com.drarovan.chatpackage.controller.HXSDKHelper;
import com.drarovan.chatpackage.domain.User;

import java.util.HashMap;
import java.util.Map;

/**
 * App的环信辅助类，在内存中保存联系人
 */
public class DemoHXSDKHelper extends HXSDKHelper {
	private Map<String, User> contactList = new HashMap<String, User>();

	public Map<String, User> getContactList() {
		return contactList;
	}

	/**
	 * 替换内存中的联系人
	 */
	public void setContactList(Map<String, User> contactList) {
		this.contactList = contactList;
	}
}
