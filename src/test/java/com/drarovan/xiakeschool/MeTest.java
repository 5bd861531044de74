/*
 * Exercises the Me tab of the home page and the pages behind its eight-row menu: profile and
 * avatar, profile editing with tags, activity lists and paged collections, settings with push,
 * cache and logout, password and phone changes, about and feedback, and payment. The helpers at
 * the bottom log in, open the tab, wait for all eight rows, then click rows by position: 0 opens
 * payment, 1 to 4 open activity lists, 5 opens settings. Results are checked on screen, in
 * preferences read through UrlVO, and in backend records reached through find, table and session.
 * Tests that leave a page mid-request check that the server still applies the change.
 */
package com.drarovan.xiakeschool;

import static com.drarovan.xiakeschool.ChatTest.resume;
import static com.drarovan.xiakeschool.SportTest.saveBigPhoto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import cn.jpush.android.api.JPushInterface;

import com.drarovan.staticPackage.AsyncImageLoader;
import com.drarovan.staticPackage.MyApplication;
import com.drarovan.urlget.UrlVO;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.SoftReference;
import java.util.List;
import java.util.Map;

/**
 * 我的标签页：资料和头像、编辑资料、活动列表和收藏、设置（推送、缓存、退出）、修改密码和手机、关于我们、意见反馈、缴费
 */
public class MeTest extends AppTest {

	@Test
	public void tabShowsProfileAndSavesTheAvatar() throws Exception {
		HomeActivity home = me("13800000001", "123456");
		assertEquals("我的", text(home, R.id.bartitleTxt));
		assertEquals("小虾", text(home, R.id.personnameTxt));
		assertEquals("一起去运动吧", text(home, R.id.personmarkTxt));
		// Menu row 7 is the replies entry; it is read from the eighth laid-out child.
		assertEquals("回复我的消息", text(menu(home).getChildAt(7), R.id.personsetTxt));
		// Both avatar views load images asynchronously, so the test polls until each has a
		// drawable.
		waitFor(() -> ((ImageView) home.findViewById(R.id.personphoto)).getDrawable() != null
				&& ((ImageView) home.findViewById(R.id.persontouxingback)).getDrawable() != null);
		click(home, R.id.personphoto);
		saveBigPhoto();

		// 缓存的大图被回收（软引用清空）后再打开，重新下载显示
		latestPopup().dismiss();
		// AsyncImageLoader keeps large images as soft references in a static map; clearing every
		// reference has the same effect as the collector reclaiming them, so reopening the avatar
		// must download and show it again rather than show an empty view.
		Map<String, SoftReference<Bitmap>> cache = ReflectionHelpers.getStaticField(AsyncImageLoader.class, "singleImageCache");
		for (SoftReference<Bitmap> soft : cache.values()) {
			soft.clear();
		}
		click(home, R.id.personphoto);
		ImageView big = (ImageView) latestPopup().getContentView().findViewById(R.id.touxiangbig);
		waitFor(() -> big.getDrawable() != null && ((BitmapDrawable) big.getDrawable()).getBitmap() != null);
		// Removes the photos downloaded during this test from disk.
		SportTest.deleteDownloadedPhotos();
	}

	@Test
	public void editedProfileShowsOnTheTabAndAfterLogin() throws Exception {
		HomeActivity home = me("13800000001", "123456");
		// The edit page opens with the current nickname filled in and a visible back button.
		click(home, R.id.personjianbtn);
		PersonCompleteActivity edit = next(home);
		assertEquals("小虾", text(edit, R.id.completenicknameTxt));
		assertEquals(View.VISIBLE, edit.findViewById(R.id.barleftbtn).getVisibility());
		type(edit, R.id.completenicknameTxt, "虾米");
		type(edit, R.id.completeunderwriteTxt, "天天向上");
		// 标签页显示已选的活泼、开朗，再选一个可爱
		click(edit, R.id.completetagTxt);
		BiaoSelectActivity tags = next(edit);
		// Tag buttons sit in rows of this container; the saved tags show selected at row 0 column
		// 0 and row 1 column 2, and clicking row 0 column 1 adds a third tag.
		ViewGroup rows = (ViewGroup) tags.findViewById(R.id.biaoqianbtncontent);
		assertTrue(((ViewGroup) rows.getChildAt(0)).getChildAt(0).isSelected());
		assertTrue(((ViewGroup) rows.getChildAt(1)).getChildAt(2).isSelected());
		((ViewGroup) rows.getChildAt(0)).getChildAt(1).performClick();
		click(tags, R.id.biaoqiancompletebtn);
		returnTo(edit, tags);
		// After returning from the tag page the field lists the three tags joined by commas.
		assertEquals("活泼,开朗,可爱", text(edit, R.id.completetagTxt));
		click(edit, R.id.completesavebtn);
		waitFor(edit::isFinishing);
		// The backend stores tags as a JSON array, not as the comma-joined text shown in the
		// field.
		assertEquals("[\"活泼\",\"开朗\",\"可爱\"]", backend.find("users", "u1").getJSONArray("tag").toString());
		// Resuming home and then calling its onPostResume through reflection makes the tab reread
		// the edited name and signature.
		resume(home);
		ReflectionHelpers.callInstanceMethod(home, "onPostResume");
		assertEquals("虾米", text(home, R.id.personnameTxt));
		assertEquals("天天向上", text(home, R.id.personmarkTxt));

		// Clearing islogin and logging in again shows the edits survive a fresh login.
		UrlVO.clearShareData("islogin", home);
		HomeActivity again = me("13800000001", "123456");
		assertEquals("虾米", text(again, R.id.personnameTxt));
		assertEquals("天天向上", text(again, R.id.personmarkTxt));
	}

	@Test
	public void myActivityListsOpenTheDetail() throws Exception {
		// Account 13800000002 owns activities: rows 1 to 3 open the published, ongoing and history
		// lists, expected to hold 3, 1 and 1 rows.
		HomeActivity home = me("13800000002", "123456");
		assertEquals("春游香山", names(activities(home, 1, "我发布的活动", 3))[1]);
		assertEquals("桌游狼人杀", names(activities(home, 2, "我进行中的活动", 1))[0]);
		ListView history = activities(home, 3, "我的历史活动", 1);
		assertEquals("Java入门培训", names(history)[0]);
		// Positions passed to opened count from 1, as names reads row i + 1; position 1 of the
		// history list opens activity a7.
		assertEquals("a7", opened(history, 1));
	}

	@Test
	public void collectionsArePaged() throws Exception {
		HomeActivity home = me("13800000002", "123456");
		// Collections load a first page of 5 rows; the adapter's last item is the footer, and
		// clicking its first child fetches the next page, making 6 rows with the first page
		// unchanged.
		ListView list = activities(home, 4, "我的收藏", 5);
		assertEquals("K歌大赛", names(list)[0]);
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		((ViewGroup) footer).getChildAt(0).performClick();
		waitFor(() -> rows(list) == 6);
		assertEquals("周末篮球赛", names(list)[5]);
		assertEquals("K歌大赛", names(list)[0]);
		// Position 6 is the sixth row, since positions start at 1, and it opens activity a1.
		assertEquals("a1", opened(list, 6));

		// 下拉刷新回到第一页；收藏的标题变了，再拉一次也照样取到
		pullDown(list);
		// Pulling down drops back to the first page of 5 rows.
		waitFor(() -> rows(list) == 5);
		// The stored title has a marker followed by extra text, and the list shows only the part
		// before the marker; the second pull must fetch this new title rather than reuse the old
		// page.
		backend.find("collects", "c6").put("title", "K歌之夜[xkfg]唱出你的声音");
		pullDown(list);
		waitFor(() -> names(list)[0].equals("K歌之夜"));
	}

	@Test
	public void settingsSwitchPushClearCacheAndLogOut() throws Exception {
		HomeActivity home = me("13800000001", "123456");
		// One 3072-byte file in the img folder makes the cache size read 3.00KB, since 3072 / 1024
		// = 3.
		File cache = new File(home.getCacheDir(), "img");
		cache.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(cache, "a.png"));
		out.write(new byte[3072]);
		out.close();
		SetActivity set = settings(home);
		assertEquals("13800000001", text(set, R.id.phoneTxt));

		// 推送：关掉再打开
		click(set, R.id.pushbtn);
		// The push button toggles the push library's stopped state and swaps its background
		// between the off and on drawables.
		assertTrue(JPushInterface.isPushStopped(set));
		assertEquals(R.drawable.poffbtn, shadowOf(set.findViewById(R.id.pushbtn).getBackground()).getCreatedFromResId());
		click(set, R.id.pushbtn);
		assertFalse(JPushInterface.isPushStopped(set));
		assertEquals(R.drawable.ponbtn, shadowOf(set.findViewById(R.id.pushbtn).getBackground()).getCreatedFromResId());

		// 清除缓存
		assertEquals("3.00KB", text(set, R.id.clearTxt));
		click(set, R.id.clearitem);
		assertEquals("是否清理缓存", popup());
		latestPopup().getContentView().findViewById(R.id.poppaysurebtn).performClick();
		// After confirming, the label reads 0K and the whole cache directory is empty, not just
		// the img folder.
		assertEquals("0K", text(set, R.id.clearTxt));
		assertEquals(0, home.getCacheDir().listFiles().length);

		// 退出登录，再启动仍是登录页
		Backend.Session session = backend.session(UrlVO.getShareData("JSESSIONID", set));
		// The session was fetched by its JSESSIONID before the click, so the test can see logout
		// clear its user; logout finishes settings, opens login and sets islogin to false, so a
		// fresh launcher starts nothing.
		click(set, R.id.logoutitem);
		LoginActivity login = next(set);
		assertTrue(set.isFinishing());
		assertNull(session.user);
		assertEquals("false", UrlVO.getShareData("islogin", login));
		LoginActivity start = launcher();
		assertNull(shadowOf(start).getNextStartedActivity());
	}

	@Test
	public void logoutLeavesTheCampusNetworkToo() throws Exception {
		backend.portal = true;
		SetActivity set = settings(me("13800000001", "123456"));
		// With the portal on, logout removes the single campus-network record, resets
		// ruijieuserIndex to false and opens login with account_removed set.
		assertEquals(1, backend.table("ruijie").size());
		click(set, R.id.logoutitem);
		LoginActivity login = next(set);
		assertTrue(login.getIntent().getBooleanExtra("account_removed", false));
		assertEquals(0, backend.table("ruijie").size());
		assertEquals("false", UrlVO.getShareData("ruijieuserIndex", login));
	}

	@Test
	public void changedPasswordLogsIn() throws Exception {
		// changePassword always starts from a fresh login with password 123456, so the old value
		// must be 123456 for the change to succeed.
		ChangPwdActivity pwd = changePassword("123456", "abc789", "abc789");
		assertEquals("修改密码成功", popup());
		// Confirming the success popup returns to login, and the new password then reaches home.
		backToLogin(pwd);
		assertEquals(HomeActivity.class, login("13800000001", "abc789").getClass());
	}

	@Test
	public void passwordChangeChecksOldAndRepeated() throws Exception {
		// The mismatched repeat is refused before any request; the wrong old password is refused
		// by the server and the stored password stays 123456.
		ChangPwdActivity pwd = changePassword("123456", "abc789", "abc788");
		assertEquals("两次密码输入不一致，请重新输入", popup());
		type(pwd, R.id.changeoldpwdTxt, "654321");
		type(pwd, R.id.changeagainpwdTxt, "abc789");
		click(pwd, R.id.changefinishbtn);
		waitFor(() -> popup().equals("密码不正确"));
		assertEquals("123456", backend.find("users", "u1").getString("password"));

		// 请求在途时离开页面，应答到时页面已销毁
		type(pwd, R.id.changeoldpwdTxt, "123456");
		// leave clicks finish and leaves the page while the request is in flight; the server still
		// applies the change, and the destroyed page must be gone from the application's
		// allactivity list.
		leave(pwd, () -> click(pwd, R.id.changefinishbtn));
		assertEquals("abc789", backend.find("users", "u1").getString("password"));
		// 销毁的页面不再留在Application的页面列表里
		List<Activity> opened = ReflectionHelpers.getField(MyApplication.getInstance(), "allactivity");
		assertFalse(opened.contains(pwd));
	}

	@Test
	public void changedPhoneLogsIn() throws Exception {
		SetActivity set = settings(me("13800000001", "123456"));
		// The backend session exposes the picture code and SMS code the server generated, so the
		// test can type them.
		Backend.Session session = backend.session(UrlVO.getShareData("JSESSIONID", set));
		// 请求在途时离开页面：短信照发，应答到时页面已销毁
		click(set, R.id.phoneitem);
		ChangePhoneActivity left = next(set);
		type(left, R.id.changphoneTxt, "13900000011");
		// picCode opens the picture-code popup from the send-code button; confirming it asks the
		// server to send the SMS.
		View code = picCode(left, R.id.changphonecodebtn).getContentView();
		type(code, R.id.writecodeTxt, session.picCode);
		leave(left, () -> code.findViewById(R.id.poppaysurebtn).performClick());
		// Although the page was left mid-request, the server recorded the new number in the
		// session.
		assertEquals("13900000011", session.mobile);

		click(set, R.id.phoneitem);
		ChangePhoneActivity phone = next(set);
		type(phone, R.id.changphoneTxt, "13900000011");
		View pop = picCode(phone, R.id.changphonecodebtn).getContentView();
		type(pop, R.id.writecodeTxt, session.picCode);
		pop.findViewById(R.id.poppaysurebtn).performClick();
		// 短信发出后按钮开始倒计时（会话里已是这次的验证码）
		waitFor(() -> !phone.findViewById(R.id.changphonecodebtn).isClickable());
		type(phone, R.id.changphonecodeTxt, session.smsCode);
		click(phone, R.id.changphonetnextbtn);
		assertEquals("修改手机号成功", popup());
		backToLogin(phone);
		// The new number with the unchanged password logs in to home.
		assertEquals(HomeActivity.class, login("13900000011", "123456").getClass());
	}

	@Test
	public void aboutUsAndFeedback() throws Exception {
		SetActivity set = settings(me("13800000001", "123456"));
		click(set, R.id.aboutusitem);
		AboutUsActivity about = next(set);
		assertEquals("关于我们", text(about, R.id.bartitleTxt));
		assertFalse(text(about, R.id.aboutusTxt).isEmpty());

		click(set, R.id.suggestitem);
		SuggestActivity suggest = next(set);
		// Empty feedback is refused before sending; a sent suggestion lands in the suggestions
		// table and confirming the success popup finishes the page.
		click(suggest, R.id.barrightbtn);
		assertEquals("请输入意见内容", popup());
		type(suggest, R.id.suggestTxt, "希望多一些活动");
		click(suggest, R.id.barrightbtn);
		waitFor(() -> popup().equals("意见反馈成功"));
		assertEquals("希望多一些活动", backend.table("suggestions").get(0).getString("content"));
		latestPopup().getContentView().findViewById(R.id.poppaysurebtn).performClick();
		assertTrue(suggest.isFinishing());
	}

	@Test
	public void paymentRowOpensTheSchoolPage() throws Exception {
		HomeActivity home = me("13800000001", "123456");
		// Menu row 0 opens the school payment page in the web page.
		shadowOf(menu(home)).performItemClick(0);
		WebActivity web = next(home);
		assertEquals("http://pku.schoolpay.example/weblt/login.jsp", web.getIntent().getStringExtra("url"));
	}

	// ---------- 帮助 ----------

	/** 登录后点“我的”，等菜单的8行出来 */
	private static HomeActivity me(String account, String pwd) throws Exception {
		// Waits for the list and all eight rows, because later helpers click rows by position and
		// read laid-out children.
		HomeActivity home = login(account, pwd);
		click(home, R.id.hometabpersonbtn);
		waitFor(() -> home.findViewById(R.id.personlist) != null && menu(home).getChildCount() == 8);
		return home;
	}

	private static ListView menu(HomeActivity home) {
		return (ListView) home.findViewById(R.id.personlist);
	}

	/** 点菜单第position行，等打开的列表有rows行 */
	private static ListView activities(HomeActivity home, int position, String title, int rows) throws Exception {
		// Clicks the row through the shadow and polls until the opened list has the expected row
		// count, since it loads asynchronously.
		shadowOf(menu(home)).performItemClick(position);
		MyAndOtherSportActivity sports = next(home);
		assertEquals(title, text(sports, R.id.bartitleTxt));
		ListView list = (ListView) sports.findViewById(R.id.myandothersportviewlist);
		waitFor(() -> rows(list) == rows);
		return list;
	}

	/** 列表各行的标题 */
	private static String[] names(ListView list) throws Exception {
		// Titles are read at positions 1 to rows(list), one past each array index.
		String[] names = new String[rows(list)];
		for (int i = 0; i < names.length; i++) {
			names[i] = text(row(list, i + 1), R.id.sportlisttitleTxt);
		}
		return names;
	}

	/** 点列表第position行，返回打开的详情页的活动id */
	private static String opened(ListView list, int position) throws Exception {
		shadowOf(list).performItemClick(position);
		// The detail page is started from the list's own activity, so next is given the list's
		// context.
		SportDetailActivity detail = next((Activity) list.getContext());
		return detail.getIntent().getStringExtra("sportid");
	}

	private static SetActivity settings(HomeActivity home) throws Exception {
		// Settings is menu row 5.
		shadowOf(menu(home)).performItemClick(5);
		return next(home);
	}

	/** 设置→修改密码，填原密码和两遍新密码，点完成 */
	private static ChangPwdActivity changePassword(String old, String pwd, String again) throws Exception {
		SetActivity set = settings(me("13800000001", "123456"));
		click(set, R.id.changepwditem);
		ChangPwdActivity change = next(set);
		type(change, R.id.changeoldpwdTxt, old);
		type(change, R.id.changenewpwdTxt, pwd);
		type(change, R.id.changeagainpwdTxt, again);
		click(change, R.id.changefinishbtn);
		return change;
	}

	/** 点提示框的确定，回到登录页 */
	private static void backToLogin(Activity activity) throws Exception {
		// Confirms the success popup and checks the next page started is login.
		latestPopup().getContentView().findViewById(R.id.poppaysurebtn).performClick();
		assertEquals(LoginActivity.class, next(activity).getClass());
	}
}
