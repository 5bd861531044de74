/*
 * Drives the launcher login page under Robolectric against the test backend and checks which page
 * each login path opens and what it leaves in shared preferences. Most tests call the inherited
 * login helper, whose result type is the page reached: home, the web portal or profile completion.
 * Others build the launcher directly and type into its fields. Setting backend.portal before
 * logging in adds the campus-network sign-in. Clearing the islogin preference makes a relaunched
 * launcher show its form again instead of forwarding home.
 */
package com.drarovan.xiakeschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarovan.staticPackage.StaticData;
import com.drarovan.urlget.UrlVO;

import org.junit.Test;

/**
 * 启动页：登录、记住密码、已登录直接进入、校园网认证、临时账号、首次完善资料
 */
public class LoginTest extends AppTest {

	@Test
	public void loginOpensHomeAndSavesProfile() throws Exception {
		// Account 13800000001 with password 123456 is the user whose record id is u1, and its
		// profile fields are copied into preferences on login.
		HomeActivity home = login("13800000001", "123456");
		assertEquals("小虾", UrlVO.getShareData("nickname", home));
		assertEquals("u1", UrlVO.getShareData("personid", home));
		assertEquals("活泼,开朗", UrlVO.getShareData("tag", home));
		assertEquals("北京大学", UrlVO.getShareData("schoolname", home));
		assertEquals("true", UrlVO.getShareData("islogin", home));
		// 没选记住密码时，密码不以明文存入preference
		assertFalse(home.getSharedPreferences("main", 0).getAll().containsValue("123456"));
		// After login the first home tab button carries the activities label, which shows the home
		// page is fully built.
		assertEquals("活动", ((TextView) home.findViewById(R.id.hometabsportbtn)).getText().toString());
	}

	@Test
	public void loginChecksItsFields() throws Exception {
		LoginActivity login = launcher();
		// An empty account is reported first, then an empty password, before any request is made.
		click(login, R.id.loginbtn);
		assertEquals("请输入身份证号、手机号、工号", popup());
		type(login, R.id.loginuserTxt, "2014001");
		click(login, R.id.loginbtn);
		assertEquals("请输入密码", popup());
		type(login, R.id.loginpwdTxt, "654321");
		click(login, R.id.loginbtn);
		// The failed login is answered asynchronously, so the test polls until the popup shows the
		// error text.
		waitFor(() -> popup().equals("登录失败,用户名或密码错误"));
		// A failed attempt leaves islogin as the string false.
		assertEquals("false", UrlVO.getShareData("islogin", login));
	}

	@Test
	public void rememberedPasswordIsFilledInAfterLogout() throws Exception {
		LoginActivity login = launcher();
		// Remember-password is ticked before typing, so after this login the next launcher
		// prefills both fields.
		click(login, R.id.loginremberbtn);
		type(login, R.id.loginuserTxt, "110101199501011234");
		type(login, R.id.loginpwdTxt, "123456");
		click(login, R.id.loginbtn);
		next(login);
		// Without clearing islogin the relaunched launcher would forward straight to home, as
		// startingWhileLoggedInGoesHome checks, and the prefilled form could not be read.
		UrlVO.clearShareData("islogin", login);
		LoginActivity again = launcher();
		assertEquals("110101199501011234", ((EditText) again.findViewById(R.id.loginuserTxt)).getText().toString());
		assertEquals("123456", ((EditText) again.findViewById(R.id.loginpwdTxt)).getText().toString());

		// 不记住密码时登录后两栏为空
		click(again, R.id.loginremberbtn);
		// The remember toggle was on from the first round, so the earlier click turned it off and
		// this login uses the prefilled values without remembering them.
		click(again, R.id.loginbtn);
		next(again);
		UrlVO.clearShareData("islogin", login);
		LoginActivity third = launcher();
		// With remembering off the saved account is dropped, so the third launcher's account field
		// is empty.
		assertEquals("", ((EditText) third.findViewById(R.id.loginuserTxt)).getText().toString());
	}

	@Test
	public void startingWhileLoggedInGoesHome() throws Exception {
		login("13800000001", "123456");
		LoginActivity login = launcher();
		// The launcher starts the home page itself; the shadow reports the first activity it
		// started.
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void campusNetworkLogsInThroughThePortal() throws Exception {
		// With the portal flag on, login also signs into the campus network and records isxialogin
		// and an index value whose prefix is checked below.
		backend.portal = true;
		HomeActivity home = login("13800000001", "123456");
		assertEquals("true", UrlVO.getShareData("isxialogin", home));
		assertTrue(UrlVO.getShareData("ruijieuserIndex", home).startsWith("ruijie"));
		CityAndSchoolActivity city = open(CityAndSchoolActivity.class,
				new Intent(home, CityAndSchoolActivity.class).putExtra("type", "city"));
		// The picker page shows the wifi-on icon once signed in; the bitmaps are compared pixel by
		// pixel with the resource.
		Bitmap icon = ((BitmapDrawable) ((ImageView) city.findViewById(R.id.wifiimg)).getDrawable()).getBitmap();
		assertTrue(icon.sameAs(StaticData.readBitMap(city, R.drawable.wifion)));
	}

	@Test
	public void campusNetworkRefusesAWrongPassword() throws Exception {
		backend.portal = true;
		LoginActivity login = launcher();
		type(login, R.id.loginuserTxt, "13800000001");
		type(login, R.id.loginpwdTxt, "bad");
		click(login, R.id.loginbtn);
		// The wrong password is refused and campus sign-in is not recorded.
		assertEquals("登录失败,用户名或密码错误", popup());
		assertEquals("false", UrlVO.getShareData("isxialogin", login));
	}

	@Test
	public void tempAccountOpensTheSchoolPortal() throws Exception {
		// Account 13800000004 has the temp identity, so login opens the school portal in the web
		// page, passed as the url extra, instead of home.
		WebActivity web = login("13800000004", "123456");
		assertEquals("http://tsinghua.rghall.com.cn/weblt/login.jsp", web.getIntent().getStringExtra("url"));
		assertEquals("temp", UrlVO.getShareData("identity", web));
	}

	@Test
	public void firstLoginWithoutNickNameCompletesTheProfile() throws Exception {
		// Account 13800000003 has no nickname, so login lands on profile completion, which refuses
		// to save until a nickname is typed.
		CompleteInfoActivity info = login("13800000003", "123456");
		click(info, R.id.completesavebtn);
		assertEquals("请输入昵称", popup());
		type(info, R.id.completenicknameTxt, "新虾");
		type(info, R.id.completeunderwriteTxt, "你好");
		click(info, R.id.completewomanbtn);
		click(info, R.id.completesavebtn);
		HomeActivity home = next(info);
		assertEquals("新虾", UrlVO.getShareData("nickname", home));
		assertEquals("女", UrlVO.getShareData("sex", home));
		// The nickname reaches both preferences and backend record u3, and a later launch goes
		// straight home because the profile is now complete.
		assertEquals("新虾", backend.find("users", "u3").getString("nick_name"));
		LoginActivity login = launcher();
		assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}
}
