/*
 * Robolectric tests that drive the chat tab from login through friends, blacklist, people search
 * and groups. Each test clicks views, follows every newly started activity with next, waits for
 * background loads, and then checks list rows, popups, toasts and the backend's stored records.
 * The private helpers at the bottom build these steps: talk opens the tab and returns its
 * conversation list, and friends and groups open a screen from it and wait until its adapter is
 * set. Blocks synchronized on backend carry out UI actions that the comments describe as happening
 * before loading finishes.
 */
package com.drarovan.xiakeschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Instrumentation;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import backend.Chat;

import com.drarovan.chatpackage.domain.User;
import com.drarovan.staticPackage.MyApplication;
import com.drarovan.staticPackage.SortModel;
import com.drarovan.urlget.UrlVO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 虾聊标签页：单聊和会话列表、好友列表、黑名单、找人、群组、群聊里的群公告和邀请
 */
public class ChatTest extends AppTest {

	@Test
	public void chatWithFriendIsListedWithUnreadCount() throws Exception {
		HomeActivity home = login("13800000001", "123456");
		FriendActivity friends = friends(home);
		ConnectActivity chat = chat(friends, "大虾");
		assertEquals("大虾", text(chat, R.id.bartitleTxt));
		send(chat, "你好");
		// Row 0 is the message just sent, so its sender label starts with the logged-in user's
		// name, 小虾.
		assertTrue(text(item(list(chat, R.id.connectlistview), 0), R.id.connectuserTxt).startsWith("小虾"));
		back(chat);
		back(friends);
		// Pausing and resuming the home activity stands in for its return after the pages above it
		// close, so the chat tab rebuilds its list.
		resume(home);
		View row = item(talk(home), 0);
		assertEquals("大虾", text(row, R.id.xiatalkuserTxt));
		assertEquals("你好", text(row, R.id.xiatalkcontentTxt));
		// The user's own sent message leaves no unread count, so the badge stays invisible.
		assertEquals(View.INVISIBLE, row.findViewById(R.id.unreadTxt).getVisibility());
		// App重新启动（内存里没有联系人），还登录着：虾聊标签读保存的联系人，仍列出这个会话
		MyApplication.hxSDKHelper.setContactList(new HashMap<String, User>());
		// A fresh HomeActivity is taken from the launcher after the in-memory contacts are
		// emptied, so the row's name has to come from saved data.
		assertEquals("大虾", text(item(talk(next(launcher())), 0), R.id.xiatalkuserTxt));

		// 大虾登录回复一条
		ConnectActivity reply = chat(friends(relogin("13800000002")), "小虾");
		assertEquals("你好", text(item(list(reply, R.id.connectlistview), 0), R.id.connectcontentTxt));
		send(reply, "收到");

		// 小虾再登录：看过好友列表后，会话显示未读1条，打开后清零
		home = relogin("13800000001");
		// Opening and closing the friend list comes before the tab refresh, which the comment
		// above requires for the unread count to show.
		back(friends(home));
		resume(home);
		row = item(talk(home), 0);
		assertEquals("收到", text(row, R.id.xiatalkcontentTxt));
		// One message from 大虾 has arrived since the user last read, so the badge reads 1.
		assertEquals("1", text(row, R.id.unreadTxt));
		assertEquals(View.VISIBLE, row.findViewById(R.id.unreadTxt).getVisibility());
		shadowOf(talk(home)).performItemClick(0);
		ConnectActivity opened = next(home);
		// The opened conversation holds both messages, 你好 and 收到.
		assertEquals(2, list(opened, R.id.connectlistview).getAdapter().getCount());
		back(opened);
		resume(home);
		// Opening the conversation clears its unread count, so the badge is hidden after
		// returning.
		assertEquals(View.INVISIBLE, item(talk(home), 0).findViewById(R.id.unreadTxt).getVisibility());
	}

	@Test
	public void friendListIsSortedByPinyinAndLongPressDeletes() throws Exception {
		HomeActivity home = login("13800000005", "123456");
		// 列表加载完之前按字母条
		FriendActivity friends;
		// The letter bar is touched while backend is held, so the touch lands before the friend
		// list has loaded.
		synchronized (backend) {
			talk(home);
			click(home, R.id.myfrienditem);
			friends = next(home);
			touchLetter(friends, R.id.myfriendletterbar, 22);
		}
		// A non-null adapter is the signal that the friend list has finished loading.
		waitFor(() -> list(friends, R.id.myfriendlistview).getAdapter() != null);
		ListView list = list(friends, R.id.myfriendlistview);
		// The names come in pinyin order: a, c, w, z.
		assertEquals(Arrays.asList("阿雅", "陈静", "王芳", "张伟"), names(list));
		assertEquals("A", text(item(list, 0), R.id.selectfriendletterTxt));
		// This list has no selection buttons, so even the second row's select button is gone.
		assertEquals(View.GONE, item(list, 1).findViewById(R.id.selectfriendbtn).getVisibility());
		// 字母条按到W，列表跳到王芳
		touchLetter(friends, R.id.myfriendletterbar, 22);
		// Either a selection or a scroll that puts row 2 first counts as jumping to 王芳.
		waitFor(() -> list.getSelectedItemPosition() == 2 || list.getFirstVisiblePosition() == 2);

		// A long press on row 3, which is 张伟, asks to delete that friend.
		list.getOnItemLongClickListener().onItemLongClick(list, item(list, 3), 3, 3);
		assertEquals("是否删除张伟", popup());
		latestPopup().getContentView().findViewById(R.id.poppaysurebtn).performClick();
		assertEquals("删除成功", toast());
		waitFor(() -> names(list).size() == 3);
		assertEquals(Arrays.asList("阿雅", "陈静", "王芳"), names(list));
		// After the deletion, u6's own contact list in the backend is empty too.
		assertEquals(new ArrayList<String>(), Chat.get().contacts("u6"));

		// 回到列表重新加载时离开页面
		leave(friends, () -> resume(friends));
		settle();
	}

	@Test
	public void blacklistedFriendLeavesFriendListUntilRemoved() throws Exception {
		FriendActivity friends = friends(login("13800000001", "123456"));
		// The title bar's right button on the friend list opens the blacklist.
		click(friends, R.id.barrightbtn);
		BlackActivity black = next(friends);
		ListView blacklist = list(black, R.id.blacklistview);
		waitFor(() -> blacklist.getAdapter() != null);
		// The blacklist starts empty for this account.
		assertEquals(0, blacklist.getAdapter().getCount());
		// 好友还没到就离开
		leaveOnOpen(black, () -> click(black, R.id.barrightbtn));
		// 好友加载完之前按字母条
		AddBlackActivity add;
		// Holding backend makes the letter touch on the add page happen before its friend list
		// loads.
		synchronized (backend) {
			click(black, R.id.barrightbtn);
			add = next(black);
			touchLetter(add, R.id.addblackletterbar, 3);
		}
		ListView candidates = list(add, R.id.addblacklistview);
		// 大虾 is the only friend who can be blacklisted.
		waitFor(() -> names(candidates).equals(Arrays.asList("大虾")));
		shadowOf(candidates).performItemClick(0);
		assertEquals("将用户移入黑名单", popup());
		latestPopup().getContentView().findViewById(R.id.poppaysurebtn).performClick();
		assertEquals("添加成功", toast());
		// After a successful add the page closes itself.
		waitFor(add::isFinishing);

		resume(black);
		waitFor(() -> names(blacklist).equals(Arrays.asList("大虾")));
		back(black);
		resume(friends);
		ListView list = list(friends, R.id.myfriendlistview);
		// With its only friend blacklisted, the friend list reloads empty.
		waitFor(() -> names(list).isEmpty());

		// 移出黑名单，好友回到列表
		click(friends, R.id.barrightbtn);
		BlackActivity again = next(friends);
		ListView blacklist2 = list(again, R.id.blacklistview);
		waitFor(() -> names(blacklist2).size() == 1);
		shadowOf(blacklist2).performItemClick(0);
		assertEquals("将用户移出黑名单", popup());
		latestPopup().getContentView().findViewById(R.id.poppaysurebtn).performClick();
		// The page closes first, and the confirmation toast is checked afterwards.
		waitFor(again::isFinishing);
		assertEquals("移除成功", toast());
		resume(friends);
		// Removing 大虾 from the blacklist brings the friend back on the next reload.
		waitFor(() -> names(list).equals(Arrays.asList("大虾")));
	}

	@Test
	public void blacklistScreenKeepsOtherChatsInTheChatTab() throws Exception {
		// 阿雅发来一条，张伟在黑名单里
		Chat.get().send("u7", "u5", false, "在吗");
		Chat.get().setBlack("u5", "u6", true);
		HomeActivity home = login("13800000005", "123456");
		FriendActivity friends = friends(home);
		click(friends, R.id.barrightbtn);
		BlackActivity black = next(friends);
		ListView blacklist = list(black, R.id.blacklistview);
		waitFor(() -> names(blacklist).equals(Arrays.asList("张伟")));
		back(black);
		back(friends);
		resume(home);
		// Visiting the blacklist screen leaves 阿雅's conversation at the top of the chat tab.
		assertEquals("阿雅", text(item(talk(home), 0), R.id.xiatalkuserTxt));
	}

	@Test
	public void peopleSearchFiltersPagesAndOpensHomePage() throws Exception {
		touchMode();
		HomeActivity home = login("13800000005", "123456");
		talk(home);
		click(home, R.id.barrightbtn);
		SearchFriendActivity search = next(home);
		type(search, R.id.searchfriendkeyTxt, "王");
		choose(search, R.id.searchsexbtn, R.id.completetwobtn);
		pick(search, R.id.searchcitybtn, "北京");
		pick(search, R.id.searchschoolbtn, "清华大学");
		choose(search, R.id.searchyearbtn, R.id.sureyearbt);
		choose(search, R.id.searchonlinebtn, R.id.completetwobtn);
		// The five filter buttons show the chosen values, joined here with spaces.
		assertEquals("女 北京 清华大学 2015 离线", text(search, R.id.searchsexbtn) + " " + text(search, R.id.searchcitybtn)
				+ " " + text(search, R.id.searchschoolbtn) + " " + text(search, R.id.searchyearbtn) + " "
				+ text(search, R.id.searchonlinebtn));
		SearchFriendDetailActivity found = search(search);
		// Only 王芳 matches the keyword together with all the filters.
		waitFor(() -> results(found).equals(Arrays.asList("王芳")));
		back(found);
		returnTo(search, found);
		// After returning from the results, the year button shows its placeholder again, so the
		// year filter is not kept.
		assertEquals("入学年份", text(search, R.id.searchyearbtn));

		// 关键词里的+号照原样查找
		backend.find("users", "u12").put("nick_name", "C++林涛");
		type(search, R.id.searchfriendkeyTxt, "C++");
		SearchFriendDetailActivity plus = search(search);
		waitFor(() -> results(plus).equals(Arrays.asList("C++林涛")));
		// 每次下拉都重新查找
		for (String nick : new String[] { "C++林涛同学", "C++林涛" }) {
			backend.find("users", "u12").put("nick_name", nick);
			pullDown(list(plus, R.id.searchfriendviewlist));
			waitFor(() -> results(plus).equals(Arrays.asList(nick)));
		}
		back(plus);
		returnTo(search, plus);

		// 不加条件：每页5人，点“查看更多”接下一页，点一人看他的主页
		SearchFriendDetailActivity all = search(search);
		// The first page holds five people, with the pull header and the footer already stripped
		// by results.
		waitFor(() -> results(all).size() == 5);
		ListView list = list(all, R.id.searchfriendviewlist);
		// The footer sits at the last adapter position, and its first child is the button that
		// loads the next page.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		((ViewGroup) footer).getChildAt(0).performClick();
		waitFor(() -> results(all).size() == 10);
		assertEquals("李雷", results(all).get(9));
		// Position 10 counts the pull header at 0, so it is results index 9, which is 李雷.
		shadowOf(list).performItemClick(10);
		HisHomeActivity his = next(all);
		// The home page is opened with the chosen user's id in the personid extra.
		assertEquals("u10", his.getIntent().getStringExtra("personid"));
		waitFor(() -> text(his, R.id.hishomeusernameTxt).equals("李雷"));

		// 查看更多还在途就离开
		back(his);
		// The next page is requested, and the page is left while that request is still running.
		leave(all, () -> ((ViewGroup) footer).getChildAt(0).performClick());
	}

	@Test
	public void createdGroupIsListedFoundAndChattedIn() throws Exception {
		HomeActivity home = login("13800000001", "123456");
		// 组群还在加载就离开
		talk(home);
		// The group list is opened and left while it is still loading, and groups then reopens it.
		leaveOnOpen(home, () -> click(home, R.id.mygroupitem));
		GroupActivity groups = groups(home);
		ListView grouplist = list(groups, R.id.groupviewlist);
		click(groups, R.id.creategroupbtn);
		AddGroupActivity add = next(groups);
		ListView candidates = list(add, R.id.addgroupviewlist);
		waitFor(() -> names(candidates).equals(Arrays.asList("大虾")));
		click(add, R.id.barrightbtn);
		// Saving with an empty name is refused with a popup.
		assertEquals("请输入群组名称", popup());
		type(add, R.id.addgroupTxt, "周末篮球群");
		// Clicking the row content selects 大虾 as a member.
		item(candidates, 0).findViewById(R.id.selectfriendcontent).performClick();
		click(add, R.id.barrightbtn);
		waitFor(add::isFinishing);
		returnTo(groups, add);
		waitFor(() -> grouplist.getAdapter().getCount() == 1);
		assertEquals("周末篮球群", text(item(grouplist, 0), R.id.groupfriendTxt));
		JSONObject group = backend.table("groups").get(0);
		// The stored group lists the creator u1 first, followed by the selected friend u2.
		assertEquals("[\"u1\",\"u2\"]", group.getJSONArray("members").toString());

		// 按名称搜索
		click(groups, R.id.barrightbtn);
		SearchGroupActivity find = next(groups);
		EditText key = (EditText) find.findViewById(R.id.searchgroupkeyTxt);
		key.setText("篮球");
		ListView hits = list(find, R.id.groupsearchviewlist);
		// 群组加载完之前按完成键找不到，按到有结果为止
		waitFor(() -> {
			key.onEditorAction(EditorInfo.IME_ACTION_DONE);
			return hits.getAdapter() != null && hits.getAdapter().getCount() > 0;
		});
		assertEquals("周末篮球群", text(item(hits, 0), R.id.groupfriendTxt));
		back(find);

		// 打开群聊发消息
		item(grouplist, 0).findViewById(R.id.groupfriendcontent).performClick();
		ConnectActivity chat = next(groups);
		assertEquals("周末篮球群", text(chat, R.id.bartitleTxt));
		send(chat, "今晚打球");
		// The group message is stored for member u2 under the group's id.
		assertEquals(1, Chat.get().messages("u2", group.getString("_id")).size());

		back(chat);
		// 好友加载完之前点完成：建一个只有自己的群
		AddGroupActivity early;
		// Done is pressed while backend is held, so no friends have been selected when the group
		// is created.
		synchronized (backend) {
			click(groups, R.id.creategroupbtn);
			early = next(groups);
			type(early, R.id.addgroupTxt, "羽毛球群");
			click(early, R.id.barrightbtn);
		}
		waitFor(early::isFinishing);
		// The second group contains only its creator.
		assertEquals("[\"u1\"]", backend.table("groups").get(1).getJSONArray("members").toString());

		// 虾聊标签里点群会话，取群信息时离开（Fragment已不依附页面），子线程不出错
		back(groups);
		resume(home);
		ListView talks = talk(home);
		// A one-slot array lets the handler lambda record any uncaught exception from a background
		// thread.
		Throwable[] crash = new Throwable[1];
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
		try {
			leave(home, () -> shadowOf(talks).performItemClick(0));
		} finally {
			// The default handler is reset in finally, so later tests keep normal crash behaviour.
			Thread.setDefaultUncaughtExceptionHandler(null);
		}
		assertEquals(null, crash[0]);
	}

	@Test
	public void ownerEditsGroupNoticeAndInvitesFriends() throws Exception {
		// The group is created straight in the backend, owned by u5, with u6 as a member and a
		// notice text.
		String id = Chat.get().createGroup("u5", "读书会", "每周五晚上", new String[] { "u6" }).getString("_id");
		GroupActivity groups = groups(login("13800000005", "123456"));
		ListView grouplist = list(groups, R.id.groupviewlist);
		assertEquals(1, grouplist.getAdapter().getCount());
		item(grouplist, 0).findViewById(R.id.groupfriendcontent).performClick();
		ConnectActivity chat = next(groups);
		assertEquals("每周五晚上", text(chat, R.id.connectnoticeTxt));

		click(chat, R.id.connecteditbtn);
		EditGroupActivity edit = next(chat);
		assertEquals("每周五晚上", text(edit, R.id.editgroupTxt));
		// A notice made only of spaces is rejected, just like an empty one.
		type(edit, R.id.editgroupTxt, "  ");
		click(edit, R.id.barrightbtn);
		assertEquals("请输入群公告", popup());
		type(edit, R.id.editgroupTxt, "改到周六");
		click(edit, R.id.barrightbtn);
		waitFor(edit::isFinishing);
		returnTo(chat, edit);
		assertEquals("改到周六", text(chat, R.id.connectnoticeTxt));
		// The edited notice is saved to the group's desc field in the backend.
		assertEquals("改到周六", Chat.get().group(id).getString("desc"));

		click(chat, R.id.barrightbtn);
		InviateFriendActivity invite = next(chat);
		ListView list = list(invite, R.id.inviategrouplistview);
		waitFor(() -> names(list).equals(Arrays.asList("阿雅", "陈静", "王芳", "张伟")));
		// Row 3, 张伟 (u6), who is already a member, carries isdelete value 2.
		assertEquals(2, ((SortModel) list.getAdapter().getItem(3)).getIsdelete());
		// Selecting row 2, 王芳, adds u8 to the members.
		item(list, 2).findViewById(R.id.selectfriendcontent).performClick();
		click(invite, R.id.barrightbtn);
		returnTo(chat, invite);
		assertEquals("邀请成功", toast());
		assertEquals("[\"u5\",\"u6\",\"u8\"]", Chat.get().group(id).getJSONArray("members").toString());

		// 邀请页还在加载就离开
		leaveOnOpen(chat, () -> click(chat, R.id.barrightbtn));
		// 群已解散，取不到群信息时提示
		backend.delete("groups", Chat.get().group(id));
		click(chat, R.id.barrightbtn);
		next(chat);
		waitFor(() -> "加载数据失败，请检查网络或稍后重试".equals(ShadowToast.getTextOfLatestToast()));
	}

	// ---------- 操作 ----------

	/** 换一个账号从启动页登录 */
	private static HomeActivity relogin(String account) throws Exception {
		// The stored islogin entry is cleared, and login then runs again with password 123456.
		UrlVO.clearShareData("islogin", RuntimeEnvironment.getApplication());
		return login(account, "123456");
	}

	/** 点虾聊标签，返回会话列表 */
	private static ListView talk(HomeActivity home) throws Exception {
		// The tab's list view appears only after the tab has switched, so the helper waits for it.
		click(home, R.id.hometabtalkbtn);
		waitFor(() -> home.findViewById(R.id.xiatalkviewlist) != null);
		return (ListView) home.findViewById(R.id.xiatalkviewlist);
	}

	/** 虾聊标签里打开好友列表，等它加载 */
	private static FriendActivity friends(HomeActivity home) throws Exception {
		// The adapter being set is the sign that the friend list has loaded.
		talk(home);
		click(home, R.id.myfrienditem);
		FriendActivity friends = next(home);
		waitFor(() -> list(friends, R.id.myfriendlistview).getAdapter() != null);
		return friends;
	}

	/** 虾聊标签里打开组群列表，等它加载 */
	private static GroupActivity groups(HomeActivity home) throws Exception {
		// The group list counts as loaded once its adapter is set.
		talk(home);
		click(home, R.id.mygroupitem);
		GroupActivity groups = next(home);
		waitFor(() -> list(groups, R.id.groupviewlist).getAdapter() != null);
		return groups;
	}

	/** 好友列表里点名为name的好友，打开聊天 */
	private static ConnectActivity chat(FriendActivity friends, String name) throws Exception {
		ListView list = list(friends, R.id.myfriendlistview);
		// The helper waits until the name is listed and then clicks its index, so a different sort
		// order still reaches the right friend.
		waitFor(() -> names(list).contains(name));
		shadowOf(list).performItemClick(names(list).indexOf(name));
		return next(friends);
	}

	/** 在聊天页发一条文字，等它出现在最后 */
	private static void send(ConnectActivity chat, String content) throws Exception {
		ListView list = list(chat, R.id.connectlistview);
		// The count is taken before sending, so the new message is expected at index count; with
		// one message shown, the helper waits for 2 and checks row 1.
		int count = list.getAdapter().getCount();
		type(chat, R.id.connectwriteTxt, content);
		click(chat, R.id.connectsendbtn);
		waitFor(() -> list.getAdapter().getCount() == count + 1);
		assertEquals(content, text(item(list, count), R.id.connectcontentTxt));
		// A successful send also clears the input field.
		assertEquals("", text(chat, R.id.connectwriteTxt));
	}

	/** 点按钮打开弹窗，再点弹窗里的按钮 */
	private static void choose(Activity activity, int button, int choice) throws Exception {
		// The button opens a popup, and the choice view is then looked up in the newest popup.
		click(activity, button);
		latestPopup().getContentView().findViewById(choice).performClick();
	}

	/** 点城市或学校按钮，在选择页点name */
	private static void pick(SearchFriendActivity search, int button, String name) throws Exception {
		click(search, button);
		CityAndSchoolActivity picker = next(search);
		ListView list = list(picker, R.id.citylistview);
		waitFor(() -> names(list).contains(name));
		shadowOf(list).performItemClick(names(list).indexOf(name));
		// returnTo passes the picker's result back, and that updates the button's label.
		returnTo(search, picker);
	}

	/** 点搜索，打开结果页 */
	private static SearchFriendDetailActivity search(SearchFriendActivity search) throws Exception {
		// The search button opens the results page as a new activity.
		click(search, R.id.searchfriendbtn);
		return next(search);
	}

	/** 结果页列表里的昵称（去掉下拉头部和底部） */
	@SuppressWarnings("unchecked")
	private static List<String> results(SearchFriendDetailActivity detail) {
		ListView list = list(detail, R.id.searchfriendviewlist);
		List<String> names = new ArrayList<String>();
		// Indexes run from 1 to count minus 2, which skips the pull header and the footer; a count
		// of 7 gives five names, and a missing adapter gives an empty list.
		for (int i = 1; list.getAdapter() != null && i < list.getAdapter().getCount() - 1; i++) {
			names.add(String.valueOf(((Map<String, Object>) list.getAdapter().getItem(i)).get("nickname")));
		}
		return names;
	}

	/** 点返回，页面关闭 */
	private static void back(Activity activity) {
		// Pressing the left bar button must finish the activity.
		click(activity, R.id.barleftbtn);
		assertTrue(activity.isFinishing());
	}

	/** 上面的页面关掉后，activity重新显示（暂停再恢复） */
	static void resume(Activity activity) {
		// Instrumentation is used to pause and then resume the activity, the same cycle it goes
		// through when a page that covered it closes.
		Instrumentation instrumentation = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
		instrumentation.callActivityOnPause(activity);
		instrumentation.callActivityOnResume(activity);
	}

	/** child已结束，把它的结果交给打开它的parent */

	/** 按一下字母条上第letter个字母（共27个） */
	private static void touchLetter(Activity activity, int id, int letter) {
		View bar = activity.findViewById(id);
		// The bar is split into 27 equal slices, and y is the centre of the chosen one; for a
		// 270-pixel bar, letter 22 gives y = 22.5 × 10 = 225.
		float y = (letter + 0.5f) * bar.getHeight() / 27;
		// A down event followed by an up event at x = 5 makes a single tap on the letter.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, y, 0));
	}

	// ---------- 读取 ----------

	private static ListView list(Activity activity, int id) {
		// This is an unchecked cast, so the id must point to a ListView.
		return (ListView) activity.findViewById(id);
	}

	/** 列表第position行的视图（由适配器画出） */

	/** 拼音列表（SortModel行）的名字 */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		// Every row must be a SortModel, and a missing adapter yields an empty list.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			names.add(((SortModel) list.getAdapter().getItem(i)).getName());
		}
		return names;
	}


}
