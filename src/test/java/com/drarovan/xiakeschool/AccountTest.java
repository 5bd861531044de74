package com.drarovan.xiakeschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import backend.Backend;

import com.drarovan.staticPackage.SideletterBar;
import com.drarovan.staticPackage.SortModel;
import com.drarovan.urlget.UrlVO;

import org.json.JSONObject;
import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * 账号页面：临时用户注册、验证码倒计时、忘记密码、城市学校选择、网页
 */
public class AccountTest extends AppTest {

	/** 页面保存的cookie对应的会话（验证码存在这里） */
	private Backend.Session session(Activity activity) {
		return backend.session(UrlVO.getShareData("JSESSIONID", activity));
	}

	/** 点获取验证码，在弹窗里填图片验证码（null填正确的）并确定 */
	private void sendPicCode(Activity activity, int codebtn, String pic) throws Exception {
		PopupWindow window = picCode(activity, codebtn);
		assertTrue(window.isShowing());
		String code = pic == null ? session(activity).picCode : pic;
		((TextView) window.getContentView().findViewById(R.id.writecodeTxt)).setText(code);
		window.getContentView().findViewById(R.id.poppaysurebtn).performClick();
	}

	/** 取短信验证码并填上 */
	private void fillSmsCode(Activity activity, int codebtn, int codeTxt) throws Exception {
		sendPicCode(activity, codebtn, null);
		waitFor(() -> session(activity).smsCode != null);
		type(activity, codeTxt, session(activity).smsCode);
	}

	private OtherRegisterActivity registerScreen(String phone) throws Exception {
		LoginActivity login = launcher();
		click(login, R.id.otherloginbtn);
		OtherRegisterActivity reg = next(login);
		type(reg, R.id.otherloginphoneTxt, phone);
		return reg;
	}

	/** 点学校一栏，打开学校列表并等它加载 */
	private CityAndSchoolActivity schoolPicker(OtherRegisterActivity reg) throws Exception {
		click(reg, R.id.otherloginschoolTxt);
		CityAndSchoolActivity picker = next(reg);
		ListView list = (ListView) picker.findViewById(R.id.citylistview);
		waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
		return picker;
	}

	/** 把选择页的结果交回注册页 */
	private void returnResult(OtherRegisterActivity reg, CityAndSchoolActivity picker) {
		assertTrue(picker.isFinishing());
		shadowOf(reg).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
	}

	private void pickSchool(OtherRegisterActivity reg, String name) throws Exception {
		CityAndSchoolActivity picker = schoolPicker(reg);
		ListView list = (ListView) picker.findViewById(R.id.citylistview);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((SortModel) list.getAdapter().getItem(i)).getName().equals(name)) {
				shadowOf(list).performItemClick(i);
			}
		}
		returnResult(reg, picker);
	}

	@Test
	public void tempRegistrationLogsInAndOpensThePortal() throws Exception {
		OtherRegisterActivity reg = registerScreen("13900000009");
		fillSmsCode(reg, R.id.otherlogincodebtn, R.id.otherlogincodeTxt);
		type(reg, R.id.otherloginpwdTxt, "abc123");
		pickSchool(reg, "清华大学");
		click(reg, R.id.otherloginnextbtn);
		assertEquals("临时账号需要先在学校网络门户缴费后才能上网，是否前往缴费页面？", popup());
		assertEquals("注册成功", toast());
		assertEquals("temp", UrlVO.getShareData("identity", reg));
		JSONObject user = null;
		for (JSONObject u : backend.table("users")) {
			user = u.optString("phone").equals("13900000009") ? u : user;
		}
		assertEquals("s2", user.getString("school_id"));
		assertEquals(user, session(reg).user);

		latestPopup().getContentView().findViewById(R.id.poppaysurebtn).performClick();
		WebActivity web = next(reg);
		WebView page = (WebView) web.findViewById(R.id.webpage);
		assertEquals("http://tsinghua.portal.example/weblt/login.jsp", shadowOf(page).getLastLoadedUrl());
		// Back退出登录回到登录页
		click(web, R.id.barleftbtn);
		LoginActivity login = next(web);
		assertNull(session(reg).user);
		assertEquals("false", UrlVO.getShareData("identity", login));
	}

	@Test
	public void registrationChecksFieldsAndCodes() throws Exception {
		int users = backend.table("users").size();
		OtherRegisterActivity reg = registerScreen("");
		click(reg, R.id.otherloginnextbtn);
		assertEquals("请输入手机号", popup());
		type(reg, R.id.otherloginphoneTxt, "13900000008");
		click(reg, R.id.otherloginnextbtn);
		assertEquals("请输入验证码", popup());
		type(reg, R.id.otherlogincodeTxt, "000000");
		click(reg, R.id.otherloginnextbtn);
		assertEquals("请输入密码", popup());
		type(reg, R.id.otherloginpwdTxt, "abc123");
		click(reg, R.id.otherloginnextbtn);
		assertEquals("请选择学校", popup());

		// 图片验证码填错
		sendPicCode(reg, R.id.otherlogincodebtn, "9x9x");
		assertEquals("需要验证信息", popup());
		assertNull(session(reg).smsCode);
		// 短信验证码填错
		fillSmsCode(reg, R.id.otherlogincodebtn, R.id.otherlogincodeTxt);
		type(reg, R.id.otherlogincodeTxt, "x" + session(reg).smsCode);
		pickSchool(reg, "复旦大学");
		click(reg, R.id.otherloginnextbtn);
		assertEquals("需要验证信息", popup());
		// 已注册的手机号
		type(reg, R.id.otherloginphoneTxt, "13800000004");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		sendPicCode(reg, R.id.otherlogincodebtn, null);
		assertEquals("账号已经被注册", popup());
		assertEquals(users, backend.table("users").size());
	}

	@Test
	public void smsCodeButtonCountsDownAndWorksAgain() throws Exception {
		OtherRegisterActivity reg = registerScreen("13900000007");
		Button codebtn = (Button) reg.findViewById(R.id.otherlogincodebtn);
		fillSmsCode(reg, R.id.otherlogincodebtn, R.id.otherlogincodeTxt);
		waitFor(() -> codebtn.getText().toString().matches("(59|60)s后获取"));
		assertFalse(codebtn.isClickable());
		String first = codebtn.getText().toString();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		assertEquals(Integer.parseInt(first.replace("s后获取", "")) - 20 + "s后获取", codebtn.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(41));
		assertEquals("获取验证码", codebtn.getText().toString());
		assertTrue(codebtn.isClickable());

		String cookie = UrlVO.getShareData("JSESSIONID", reg);
		fillSmsCode(reg, R.id.otherlogincodebtn, R.id.otherlogincodeTxt);
		assertNotEquals(cookie, UrlVO.getShareData("JSESSIONID", reg));
		waitFor(() -> codebtn.getText().toString().matches("(59|60)s后获取"));

		// 请求在途时离开页面：短信照发，应答到时页面已销毁
		OtherRegisterActivity other = registerScreen("13900000006");
		View pop = picCode(other, R.id.otherlogincodebtn).getContentView();
		type(pop, R.id.writecodeTxt, session(other).picCode);
		leave(other, () -> pop.findViewById(R.id.poppaysurebtn).performClick());
		assertNotNull(session(other).smsCode);
	}

	@Test
	public void forgotPasswordSetsANewOneAndLogsIn() throws Exception {
		LoginActivity login = launcher();
		click(login, R.id.loginforgetbtn);
		ForgetPwdActivity forget = next(login);
		type(forget, R.id.forgetphoneTxt, "13800000001");
		fillSmsCode(forget, R.id.forgetcodebtn, R.id.forgetcodeTxt);
		click(forget, R.id.forgetnextbtn);
		ForgetPwdNextActivity step2 = next(forget);
		type(step2, R.id.forgetnextpwdTxt, "654321");
		type(step2, R.id.forgetnextagainpwdTxt, "654321");
		click(step2, R.id.forgetnextfinishbtn);
		HomeActivity home = next(step2);
		assertEquals("修改成功", toast());
		assertEquals("小虾", UrlVO.getShareData("nickname", home));
		assertEquals("true", UrlVO.getShareData("islogin", home));
		assertEquals("654321", backend.find("users", "u1").getString("password"));

		// 旧密码不能再登录
		UrlVO.clearShareData("islogin", home);
		LoginActivity again = launcher();
		type(again, R.id.loginuserTxt, "13800000001");
		type(again, R.id.loginpwdTxt, "123456");
		click(again, R.id.loginbtn);
		assertEquals("登录失败,用户名或密码错误", popup());
	}

	@Test
	public void forgotPasswordChecksItsFields() throws Exception {
		LoginActivity login = launcher();
		click(login, R.id.loginforgetbtn);
		ForgetPwdActivity forget = next(login);
		click(forget, R.id.forgetcodebtn);
		assertEquals("请输入手机号", popup());
		type(forget, R.id.forgetphoneTxt, "13800000001");
		click(forget, R.id.forgetnextbtn);
		assertEquals("请输入验证码", popup());
		type(forget, R.id.forgetcodeTxt, "123456");
		click(forget, R.id.forgetnextbtn);
		ForgetPwdNextActivity step2 = next(forget);
		type(step2, R.id.forgetnextpwdTxt, "654321");
		type(step2, R.id.forgetnextagainpwdTxt, "654320");
		click(step2, R.id.forgetnextfinishbtn);
		assertEquals("两次密码输入不一致", popup());
		// 没取过短信验证码
		type(step2, R.id.forgetnextagainpwdTxt, "654321");
		click(step2, R.id.forgetnextfinishbtn);
		waitFor(() -> popup().equals("需要验证信息"));
		// 请求在途时离开页面，应答到时页面已销毁
		leave(step2, () -> click(step2, R.id.forgetnextfinishbtn));
		assertEquals("123456", backend.find("users", "u1").getString("password"));
	}

	@Test
	public void schoolPickerSortsByPinyinJumpsToALetterAndReturnsTheChoice() throws Exception {
		OtherRegisterActivity reg = registerScreen("13900000006");
		CityAndSchoolActivity picker = schoolPicker(reg);
		assertEquals("学校", ((TextView) picker.findViewById(R.id.bartitleTxt)).getText().toString());
		ListView list = (ListView) picker.findViewById(R.id.citylistview);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((SortModel) list.getAdapter().getItem(i)).getSortLetters()
					+ ((SortModel) list.getAdapter().getItem(i)).getName());
		}
		assertEquals("[B北京大学, F复旦大学, H华南理工大学, N南京大学, Q清华大学]", names.subList(0, 5).toString());

		// 按字母条上的“T”，列表跳到同济大学
		SideletterBar bar = (SideletterBar) picker.findViewById(R.id.cityletterbar);
		float y = bar.getHeight() * (19.5f / SideletterBar.letters.length);
		long now = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, y, 0));
		waitFor(() -> list.getFirstVisiblePosition() == names.indexOf("T同济大学"));

		shadowOf(list).performItemClick(names.indexOf("T同济大学"));
		assertEquals("s10", shadowOf(picker).getResultIntent().getStringExtra("dataid"));
		returnResult(reg, picker);
		assertEquals("同济大学", ((TextView) reg.findViewById(R.id.otherloginschoolTxt)).getText().toString());

		// Back不选择
		picker = schoolPicker(reg);
		picker.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("", shadowOf(picker).getResultIntent().getStringExtra("datastr"));
		returnResult(reg, picker);
		assertEquals("同济大学", ((TextView) reg.findViewById(R.id.otherloginschoolTxt)).getText().toString());
	}

	@Test
	public void tempUserBackLogsOutOfServerAndCampusNetwork() throws Exception {
		backend.portal = true;
		WebActivity web = login("13800000004", "123456");
		WebView page = (WebView) web.findViewById(R.id.webpage);
		assertEquals("http://tsinghua.rghall.com.cn/weblt/login.jsp", shadowOf(page).getLastLoadedUrl());
		assertEquals(1, backend.table("ruijie").size());
		Backend.Session session = session(web);
		assertEquals("u4", session.user.getString("_id"));

		click(web, R.id.barleftbtn);
		LoginActivity login = next(web);
		assertNull(session.user);
		assertEquals(0, backend.table("ruijie").size());
		assertEquals("false", UrlVO.getShareData("identity", login));
		assertEquals("false", UrlVO.getShareData("ruijieuserIndex", login));
	}
}
