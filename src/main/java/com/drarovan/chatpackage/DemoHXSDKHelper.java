/*
 * Keeps the chat contacts in a map in memory on top of HXSDKHelper, filling it from the UserDao
 * table the first time it is found empty.
 */
package com.drarovan.chatpackage;

import com.drarovan.chatpackage.controller.HXSDKHelper;
import com.drarovan.chatpackage.db.UserDao;
import com.drarovan.chatpackage.domain.User;

import java.util.HashMap;
import java.util.Map;

/**
 * App的环信辅助类，在内存中保存联系人，没有时读UserDao保存的
 */
public class DemoHXSDKHelper extends HXSDKHelper {
	private Map<String, User> contactList = new HashMap<String, User>();

	/**
	 * 内存里没有联系人时（如App重新启动），读保存的联系人
	 */
	public Map<String, User> getContactList() {
		// A table with no rows leaves the map empty, so the database is read again on each call;
		// before onInit sets appContext nothing is read.
		if (contactList.isEmpty() && appContext != null) {
			contactList = new UserDao(appContext).getContactList();
		}
		return contactList;
	}

	/**
	 * 替换内存中的联系人
	 */
	public void setContactList(Map<String, User> contactList) {
		// Holds the given map itself, so later changes the caller makes to it show here.
		this.contactList = contactList;
	}
}
