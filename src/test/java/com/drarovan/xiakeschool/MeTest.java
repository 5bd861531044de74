package com.drarovan.xiakeschool;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

/**
 * 我的标签页：资料、活动列表、收藏、设置、修改密码和手机、关于我们、意见反馈、缴费
 */
public class MeTest extends AppTest {

	/** 登录后点“我的” */
	private HomeActivity me(String account, String pwd) throws Exception {
		HomeActivity home = login(account, pwd);
		click(home, R.id.hometabpersonbtn);
		waitFor(() -> home.findViewById(R.id.personlist) != null
				&& ((ListView) home.findViewById(R.id.personlist)).getChildCount() == 8);
		return home;
	}

	private static String text(HomeActivity home, int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	@Test
	public void tabShowsProfile() throws Exception {
		HomeActivity home = me("13800000001", "123456");
		assertEquals("我的", text(home, R.id.bartitleTxt));
		assertEquals("小虾", text(home, R.id.personnameTxt));
	}
}
