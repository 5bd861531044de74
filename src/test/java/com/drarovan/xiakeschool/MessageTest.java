/*
 * Covers the Messages page (menu row 6) and the Replies page (menu row 7) of the Me tab for two
 * seeded accounts. Message rows can be agreed, refused or, for a shared activity, opened. Tests
 * then check the list shrinking, the unread flags in StaticData, the menu's red dots and the
 * backend records: contacts through Chat, applicants and participants, likes and stored replies.
 * Reply rows open either a post thread, where likes and replies are sent, or an activity detail.
 * Helpers poll with waitFor, because pages fill from asynchronous responses.
 */
package com.drarovan.xiakeschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import backend.Chat;

import com.drarovan.staticPackage.SortModel;
import com.drarovan.staticPackage.StaticData;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * 我的标签页里的“消息”（好友申请、参加申请、分享的活动）和“回复我的消息”（打开所在的虾圈、活动）
 */
public class MessageTest extends AppTest {

	@Test
	public void messagesAreAgreedAndOpened() throws Exception {
		// 大虾：李雷的好友申请、小虾分享的活动、韩梅梅参加需审核的校园电影之夜
		HomeActivity home = login("13800000002", "123456");
		// 活动列表到了才离开活动标签页（暂停时还没处理的应答会被丢掉）
		SportTest.feed(home);
		// openDotted waits for the unread-messages flag, checks that row 6 shows its red dot, and
		// opens that row.
		MessageActivity messages = openDotted(home, () -> StaticData.hasunreadmessage, 6);
		ListView list = list(messages, R.id.messagelistview, 3);
		assertEquals("李雷申请成为您的好友", message(list, 0));
		assertEquals("小虾分享了一个“周末篮球赛”活动，等待您的加入！", message(list, 1));
		assertEquals("韩梅梅申请参加“校园电影之夜”", message(list, 2));
		// 好友申请一行的文字不可点，分享的活动可点
		assertFalse(item(list, 0).findViewById(R.id.messagetxtcontent).isClickable());
		assertTrue(item(list, 1).findViewById(R.id.messagetxtcontent).isClickable());

		// Agreeing removes the friend request and the rows shift up, so the join request is then
		// at position 1.
		item(list, 0).findViewById(R.id.agreebtn).performClick();
		waitFor(() -> list.getAdapter().getCount() == 2);
		item(list, 1).findViewById(R.id.agreebtn).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1);
		// 分享的活动打开详情，消息就处理完了
		item(list, 0).findViewById(R.id.messagetxtcontent).performClick();
		// Opening the shared activity's detail counts as handling it, so the list empties and the
		// unread flag clears.
		SportDetailActivity shared = next(messages);
		SportTest.detail(shared);
		assertEquals("周末篮球赛", text(shared, R.id.bartitleTxt));
		assertEquals(0, list.getAdapter().getCount());
		assertFalse(StaticData.hasunreadmessage);

		// 红点没了；李雷在好友列表里，韩梅梅是活动的成员
		click(home, R.id.hometabsportbtn);
		// The dot is checked after switching to the activities tab and back to Me.
		assertEquals(View.GONE, dot(me(home), 6));
		click(home, R.id.hometabtalkbtn);
		waitFor(() -> home.findViewById(R.id.myfrienditem) != null);
		click(home, R.id.myfrienditem);
		FriendActivity friends = next(home);
		ListView names = (ListView) friends.findViewById(R.id.myfriendlistview);
		// The friends list is polled until both contacts appear, with the accepted requester
		// first.
		waitFor(() -> names.getAdapter() != null && names.getAdapter().getCount() == 2);
		assertEquals("李雷", ((SortModel) names.getAdapter().getItem(0)).getName());
		click(home, R.id.hometabsportbtn);
		waitFor(() -> home.findViewById(R.id.sportviewlist) != null);
		SportTest.open(SportTest.feed(home), 2);
		SportDetailActivity film = next(home);
		assertEquals("韩梅梅", text(SportTest.detail(film), R.id.dpersonTxt1));

		// 开着“我的”时来了好友申请：离开App再回来，红点跟着未读的应答出现
		ListView menu = me(home);
		// A new friend request k3 from u12 to u2 is inserted while the Me tab is open; resuming
		// home makes the app check unread again, and the dot appears without reopening the tab.
		backend.insert("checks", new JSONObject().put("_id", "k3").put("type", "friend").put("from", "u12")
				.put("to", "u2").put("au_content", "加好友").put("date", "2025-03-08T12:00:00.000Z").put("state", "0"));
		ChatTest.resume(home);
		waitFor(() -> dot(menu, 6) == View.VISIBLE);
	}

	@Test
	public void repliesOpenThePost() throws Exception {
		// 小虾：大虾在虾圈的@回复、留言里的回复、在小虾的活动下的留言
		HomeActivity home = login("13800000001", "123456");
		// Account 13800000001 has three reply notices: the first from a post, the other two from
		// an activity.
		ReplyMessageActivity replies = openDotted(home, () -> StaticData.hasunreadreply, 7);
		ListView list = list(replies, R.id.replymessagelistview, 3);
		assertEquals("大虾对您进行了回复：@小虾：未名湖边", text(item(list, 0), R.id.replyTxt));
		assertEquals("大虾对您进行了回复：好的，球场见", text(item(list, 1), R.id.replyTxt));
		assertEquals("大虾对您进行了回复：我报名了，带球过去", text(item(list, 2), R.id.replyTxt));

		// 虾圈的回复打开那条虾圈：赞、取消赞、回复
		shadowOf(list).performItemClick(0);
		OneXiaCircleActivity post = next(replies);
		// The thread shows the post at position 0 and its replies after it, the mention last at
		// position 3.
		ListView thread = list(post, R.id.onexiacricleviewlist, 4);
		assertEquals("今天的晚霞真美", text(item(thread, 0), R.id.xiacriclecontentTxt));
		assertEquals("@小虾：未名湖边", text(item(thread, 3), R.id.xiacirclereplycontentTxt));
		item(thread, 3).findViewById(R.id.xiacirclereplback).performClick();
		// Tapping the reply's author opens the profile of user u2.
		assertEquals("u2", shadowOf(post).getNextStartedActivity().getStringExtra("personid"));
		// Tapping the post's first image opens the enlarged image, which loads asynchronously.
		item(thread, 0).findViewById(R.id.xiacricleimg1).performClick();
		ImageView big = (ImageView) latestPopup().getContentView().findViewById(R.id.touxiangbig);
		waitFor(() -> big.getDrawable() != null);
		latestPopup().dismiss();
		// A like appends u1 to think_good after u2; a second tap removes it, and the heart
		// switches between filled and empty drawables.
		item(thread, 0).findViewById(R.id.xiacricleheartbtn).performClick();
		waitFor(() -> heart(thread) == R.drawable.hearticon);
		assertEquals("[\"u2\",\"u1\"]", backend.find("tips", "t1").getJSONArray("think_good").toString());
		item(thread, 0).findViewById(R.id.xiacricleheartbtn).performClick();
		waitFor(() -> heart(thread) == R.drawable.konghearticon);
		assertEquals("[\"u2\"]", backend.find("tips", "t1").getJSONArray("think_good").toString());
		// reply checks the new row's text and the remind_user_id array stored with the last word.
		reply(post, thread, "谢谢", "谢谢", "[]");
		assertEquals("小虾", text(item(thread, 4), R.id.xiacirclerepluserTxt));
		// 点两次大虾的回复：@他一次；发出后下一条又是普通回复
		item(thread, 3).findViewById(R.id.xiacirclereplycontent).performClick();
		item(thread, 3).findViewById(R.id.xiacirclereplycontent).performClick();
		// Two taps on the other user's reply still mention him once, and only the next reply
		// carries the mention; the one after is plain.
		reply(post, thread, "好啊", "@大虾：好啊", "[\"u2\"]");
		reply(post, thread, "周末见", "周末见", "[]");
		// 发出后重读这条虾圈时点赞：两个请求各读各的应答
		int count = thread.getAdapter().getCount();
		// The word count before sending lets the loop below detect when the backend stores this
		// reply.
		int words = backend.table("words").size();
		type(post, R.id.onexiatalkwriteTxt, "好的");
		click(post, R.id.onexiatalksendbtn);
		// Polls at most 500 times, 20 ms apart (about 10 seconds), until the new word is stored.
		for (int i = 0; i < 500 && backend.table("words").size() == words; i++) {
			Thread.sleep(20);
		}
		// The heart is clicked inside a block synchronized on backend after the input clears, so
		// the like is sent while the thread reloads; the checks that follow need the reload to
		// show the new reply and the like to be stored, each request reading its own response.
		synchronized (backend) {
			waitFor(() -> text(post, R.id.onexiatalkwriteTxt).isEmpty());
			Thread.sleep(500);
			item(thread, 0).findViewById(R.id.xiacricleheartbtn).performClick();
		}
		waitFor(() -> thread.getAdapter().getCount() == count + 1);
		assertEquals("今天的晚霞真美", text(item(thread, 0), R.id.xiacriclecontentTxt));
		assertEquals("好的", text(item(thread, count), R.id.xiacirclereplycontentTxt));
		waitFor(() -> backend.find("tips", "t1").getJSONArray("think_good").length() == 2);
		// 回复在途时离开页面，应答到时页面已销毁
		type(post, R.id.onexiatalkwriteTxt, "走了");
		// Leaving with the send in flight still stores the reply, at index words + 1 right after
		// the earlier reply.
		leave(post, () -> click(post, R.id.onexiatalksendbtn));
		assertEquals("走了", backend.table("words").get(words + 1).getString("content"));

		// 活动里的两条打开活动；都看过了，红点没了
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(StaticData.hasunreadreply);
		for (int i = 0; i < 2; i++) {
			// Each opened notice leaves the list, so position 0 is clicked both times.
			shadowOf(list).performItemClick(0);
			SportDetailActivity sport = next(replies);
			SportTest.detail(sport);
			assertEquals("周末篮球赛", text(sport, R.id.bartitleTxt));
		}
		waitFor(() -> list.getAdapter().getCount() == 0);
		assertFalse(StaticData.hasunreadreply);
		click(home, R.id.hometabsportbtn);
		assertEquals(View.GONE, dot(me(home), 7));
	}

	@Test
	public void refusedAndStaleMessages() throws Exception {
		HomeActivity home = login("13800000002", "123456");
		me(home);
		// Two message pages show the same three messages; handling them in the second leaves the
		// first showing stale rows.
		MessageActivity first = open(home, 6);
		ListView list = list(first, R.id.messagelistview, 3);
		// 另一个消息页里已经处理过的消息
		MessageActivity second = open(home, 6);
		ListView again = list(second, R.id.messagelistview, 3);
		// Refusing the friend and join requests leaves u10 out of u2's contacts and activity a2
		// with no applicants or participants.
		item(again, 0).findViewById(R.id.refusebtn).performClick();
		waitFor(() -> again.getAdapter().getCount() == 2);
		item(again, 1).findViewById(R.id.refusebtn).performClick();
		waitFor(() -> again.getAdapter().getCount() == 1);
		assertFalse(Chat.get().contacts("u2").contains("u10"));
		assertEquals("[]", backend.find("activities", "a2").getJSONArray("applicants").toString());
		assertEquals("[]", backend.find("activities", "a2").getJSONArray("participants").toString());

		// Agreeing on stale rows gets an already-done popup for the friend request and a no-data
		// popup for the join request, and the stale list keeps its three rows.
		item(list, 0).findViewById(R.id.agreebtn).performClick();
		assertEquals("此操作已经完成", popup());
		latestPopup().dismiss();
		item(list, 2).findViewById(R.id.agreebtn).performClick();
		assertEquals("无法找到数据", popup());
		assertEquals(3, list.getAdapter().getCount());
		assertFalse(Chat.get().contacts("u2").contains("u10"));

		// 虾圈里不写内容回复
		ReplyMessageActivity replies = open(home, 7);
		shadowOf(list(replies, R.id.replymessagelistview, 2)).performItemClick(0);
		OneXiaCircleActivity post = next(replies);
		list(post, R.id.onexiacricleviewlist, 4);
		// An empty reply is refused with a toast rather than a popup.
		click(post, R.id.onexiatalksendbtn);
		assertEquals("请输入评论内容", toast());
	}

	// ---------- 帮助 ----------

	/** 点“我的”，等菜单的8行 */
	private static ListView me(HomeActivity home) throws Exception {
		click(home, R.id.hometabpersonbtn);
		// Waits for the list and all eight laid-out rows, since dot and open read child views by
		// position.
		waitFor(() -> home.findViewById(R.id.personlist) != null
				&& ((ListView) home.findViewById(R.id.personlist)).getChildCount() == 8);
		return (ListView) home.findViewById(R.id.personlist);
	}

	/** 菜单第position行的红点 */
	private static int dot(ListView menu, int position) {
		// Reads the red dot of the laid-out child at this position, so the row must be on screen.
		return menu.getChildAt(position).findViewById(R.id.personredicon).getVisibility();
	}

	/** 等查到未读，“我的”菜单第position行有红点，点开它 */
	private static <T extends Activity> T openDotted(HomeActivity home, Callable<Boolean> unread, int position)
			throws Exception {
		// The unread flag is set by an asynchronous check, so it is polled before the dot is read.
		waitFor(unread);
		assertEquals(View.VISIBLE, dot(me(home), position));
		return open(home, position);
	}

	/** 在“我的”菜单点第position行，打开它的页面 */
	private static <T extends Activity> T open(HomeActivity home, int position) throws Exception {
		ListView menu = (ListView) home.findViewById(R.id.personlist);
		// Uses ListView.performItemClick on the laid-out child, passing the position as both
		// position and id.
		menu.performItemClick(menu.getChildAt(position), position, position);
		return next(home);
	}

	/** 页面里的列表，等它有count行 */
	private static ListView list(Activity activity, int id, int count) throws Exception {
		ListView list = (ListView) activity.findViewById(id);
		// Waits for the adapter as well as the count, because it is attached only after the page's
		// data arrives.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		return list;
	}

	/** 列表第position行的视图（由适配器画出） */

	/** 消息行的发送人和内容 */
	private static String message(ListView list, int position) {
		View row = item(list, position);
		// Joins the sender name and content, giving the sentence as displayed.
		return text(row, R.id.messageuserTxt) + text(row, R.id.messagecontentTxt);
	}

	/** 在虾圈页回复text，等它显示为shown，存下的提醒用户是remind */
	private void reply(OneXiaCircleActivity post, ListView thread, String text, String shown, String remind)
			throws Exception {
		// The row count before sending marks where the new reply appears.
		int count = thread.getAdapter().getCount();
		type(post, R.id.onexiatalkwriteTxt, text);
		click(post, R.id.onexiatalksendbtn);
		waitFor(() -> thread.getAdapter().getCount() == count + 1);
		assertEquals(shown, text(item(thread, count), R.id.xiacirclereplycontentTxt));
		List<JSONObject> words = backend.table("words");
		// The newest stored word is the one just sent, so its remind_user_id shows whether the
		// reply mentioned someone.
		assertEquals(remind, words.get(words.size() - 1).getJSONArray("remind_user_id").toString());
	}

	/** 虾圈心形按钮的背景图 */
	private static int heart(ListView thread) {
		// The heart's state is read from the drawable resource its background was created from.
		return shadowOf(item(thread, 0).findViewById(R.id.xiacricleheartbtn).getBackground()).getCreatedFromResId();
	}
}
