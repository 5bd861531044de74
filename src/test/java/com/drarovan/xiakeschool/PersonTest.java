/*
 * Robolectric tests for another user's home page, the activity lists reached from it, reply
 * threads under a comment, and sharing an activity with friends. They reuse SportTest's helpers to
 * log in and open activity details, and then follow each screen the app starts with next().
 * Backend data is read afterwards to check what the app sent, such as check messages and replies.
 * Several tests also leave a screen while a request is pending, so that the reply arrives after
 * the screen is gone.
 */
package com.drarovan.xiakeschool;

import static com.drarovan.xiakeschool.SportTest.detail;
import static com.drarovan.xiakeschool.SportTest.feed;
import static com.drarovan.xiakeschool.SportTest.list;
import static com.drarovan.xiakeschool.SportTest.openFirst;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarovan.staticPackage.StaticData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * 别人的主页和他/她的活动列表、留言的回复、分享活动给好友
 */
public class PersonTest extends AppTest {

	@Test
	public void commenterHomePageShowsProfileAndPhoto() throws Exception {
		HisHomeActivity his = homeOfCommenter();
		assertEquals("爱看电影", text(his, R.id.hishomeusermarkTxt));
		// The titles and the values are two columns joined with newlines, so each line of one
		// pairs with the same line of the other.
		assertEquals("学校：\n届：\n所在城市：\n标签：", text(his, R.id.hishomecontenttitleTxt));
		assertEquals("北京大学\n2015\n北京\n可爱", text(his, R.id.hishomecontentTxt));
		// 好友：没有加好友按钮和提示
		assertEquals(View.GONE, his.findViewById(R.id.addfriendbtn).getVisibility());
		assertEquals(View.GONE, his.findViewById(R.id.hisnowsporttishiTxt).getVisibility());

		// 头部是头像（纯色）裁剪模糊后的图
		ImageView header = (ImageView) his.findViewById(R.id.hishometouxingback);
		// The header size scales with StaticData.nowscale, truncated by the int cast. For example,
		// a scale of 2 gives 1500×900.
		int width = (int) (750 * StaticData.nowscale), height = (int) (450 * StaticData.nowscale);
		// The wait also checks the width, so a drawable of another size cannot end it early.
		waitFor(() -> header.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) header.getDrawable()).getBitmap().getWidth() == width);
		Bitmap blurred = ((BitmapDrawable) header.getDrawable()).getBitmap();
		assertEquals(height, blurred.getHeight());
		// The avatar is a single colour, so cropping and blurring leave the centre pixel exactly
		// that colour, alpha included.
		assertEquals(0xffcc6633, blurred.getPixel(width / 2, height / 2));

		// 点头像看大图，长按保存
		click(his, R.id.hishomephoto);
		SportTest.saveBigPhoto();
	}

	@Test
	public void strangerGetsAFriendRequest() throws Exception {
		// 春游香山的成员里有不是好友的u3
		HomeActivity home = login("13800000001", "123456");
		// Feed row 3 is the outing whose members include u3, who is not yet a friend.
		SportTest.open(feed(home), 3);
		SportDetailActivity detail = next(home);
		detail(detail).findViewById(R.id.sportdpeoplecontent).performClick();
		SportMemberActivity members = next(detail);
		// 主页资料还没到就离开
		leaveOnOpen(members, () -> members.findViewById(R.id.memberitem).performClick());
		// After the first page was left, the same member item opens a new home page that loads
		// normally.
		members.findViewById(R.id.memberitem).performClick();
		HisHomeActivity his = next(members);
		waitFor(() -> text(his, R.id.hishomecontentTxt).startsWith("复旦大学"));
		assertEquals(View.VISIBLE, his.findViewById(R.id.hiscreatesporttishiTxt).getVisibility());
		// For a stranger, the created and history list buttons are not clickable and a hint is
		// shown instead.
		assertFalse(his.findViewById(R.id.hiscreatesportbtn).isClickable());
		assertFalse(his.findViewById(R.id.hishistorysportbtn).isClickable());

		click(his, R.id.addfriendbtn);
		assertEquals("好友申请发送成功", popup());
		// Once the request has been sent, the add-friend button is no longer clickable.
		assertFalse(his.findViewById(R.id.addfriendbtn).isClickable());
		// 成了u3的一条好友消息（种子里已有两条消息）
		JSONObject check = backend.data.getJSONArray("checks").getJSONObject(2);
		assertEquals("friend", check.getString("type"));
		assertEquals("u1", check.getString("from"));
		assertEquals("u3", check.getString("to"));
		assertEquals("加好友", check.getString("au_content"));
		// 再点加好友，应答到时已离开
		leave(his, () -> click(his, R.id.addfriendbtn));
	}

	@Test
	public void homePageListsTheirActivities() throws Exception {
		HisHomeActivity his = homeOfCommenter();
		ListView created = activities(his, R.id.hiscreatesportbtn, "他/她发布的活动", 3);
		assertEquals("校园电影之夜", text(row(created, 1), R.id.sportlisttitleTxt));
		assertEquals("火锅聚餐", text(row(created, 3), R.id.sportlisttitleTxt));
		ListView now = activities(his, R.id.hisnowsportbtn, "他/她的进行中活动", 1);
		assertEquals("桌游狼人杀", text(row(now, 1), R.id.sportlisttitleTxt));
		ListView history = activities(his, R.id.hishistorysportbtn, "他/她的历史活动", 1);
		assertEquals("Java入门培训", text(row(history, 1), R.id.sportlisttitleTxt));

		SportTest.open(history, 1);
		// The list's context is the MyAndOtherSportActivity that hosts it, and that activity
		// starts the detail.
		SportDetailActivity detail = next((Activity) history.getContext());
		detail(detail);
		assertEquals("Java入门培训", text(detail, R.id.bartitleTxt));
	}

	@Test
	public void repliesInACommentThread() throws Exception {
		touchMode();
		SportDetailActivity detail = openFirst();
		View comment = row(list(detail), 2);
		assertEquals("2", text(comment, R.id.sporttalkreplynumTxt));
		comment.findViewById(R.id.sportdetail2content).performClick();
		TalkDetailActivity talk = next(detail);
		ListView thread = (ListView) talk.findViewById(R.id.talkdetaillist);
		waitFor(() -> rows(thread) == 3);
		assertEquals("我报名了，带球过去", text(row(thread, 1), R.id.sporttalkcontentTxt));
		// Replies read as "from@to：content".
		assertEquals("小虾@大虾：记得带水", text(row(thread, 2), R.id.sporttalkcontentTxt1));
		assertEquals("大虾@小虾：好的，球场见", text(row(thread, 3), R.id.sporttalkcontentTxt1));

		click(talk, R.id.ttalksendbtn);
		assertEquals("请输入回复评论内容", toast());

		// 回复留言的作者
		type(talk, R.id.ttalkwriteTxt, "几点开始？");
		click(talk, R.id.ttalksendbtn);
		waitFor(() -> rows(thread) == 4);
		// With no reply selected, the reply is addressed to the comment's author.
		assertEquals("小虾@大虾：几点开始？", text(row(thread, 4), R.id.sporttalkcontentTxt1));
		// 点自己的回复，@自己
		row(thread, 2).findViewById(R.id.sportdetail3content).performClick();
		assertEquals("@小虾", ((TextView) talk.findViewById(R.id.ttalkwriteTxt)).getHint().toString());
		type(talk, R.id.ttalkwriteTxt, "再带个气筒");
		click(talk, R.id.ttalksendbtn);
		waitFor(() -> rows(thread) == 5);
		assertEquals("小虾@小虾：再带个气筒", text(row(thread, 5), R.id.sporttalkcontentTxt1));
		JSONArray replies = backend.data.getJSONArray("words").getJSONObject(0).getJSONArray("replies");
		// Index 3 is the fourth reply: two seeded replies plus the two sent here. Its reminder
		// target is u1, the user themselves.
		assertEquals("u1", replies.getJSONObject(3).getJSONArray("remind_user_id").getString(0));

		// 回到详情，回复数加了2
		click(talk, R.id.barleftbtn);
		returnTo(detail, talk);
		// The reply count rose from 2 to 4 through the thread's result.
		assertEquals("4", text(row(list(detail), 2), R.id.sporttalkreplynumTxt));

		// 下拉刷新在途时关掉页面
		row(list(detail), 2).findViewById(R.id.sportdetail2content).performClick();
		TalkDetailActivity again = next(detail);
		ListView top = (ListView) again.findViewById(R.id.talkdetaillist);
		waitFor(() -> rows(top) == 5);
		// Dragging from y=100 down to y=500 is a pull-down refresh.
		leave(again, () -> drag(top, 100, 500));
	}

	@Test
	public void shareAnActivityWithFriends() throws Exception {
		SportDetailActivity detail = openFirst();
		// 好友还没到就离开
		leaveOnOpen(detail, () -> share(detail));
		// 好友加载完之前点发送
		SelectFriendActivity select;
		// Holding the backend's monitor keeps the friend list from arriving before send is
		// pressed, so the empty-selection popup can be checked.
		synchronized (backend) {
			share(detail);
			select = next(detail);
			click(select, R.id.barrightbtn);
			assertEquals("请选择分享的好友", popup());
			latestPopup().dismiss();
		}
		ListView friends = (ListView) select.findViewById(R.id.selectfriendviewlist);
		// The first child is the "select all" row, followed by the single friend.
		waitFor(() -> friends.getAdapter() != null && friends.getChildCount() == 2);
		assertEquals("全选", text(friends.getChildAt(0), R.id.selectfriendTxt));
		assertEquals("大虾", text(friends.getChildAt(1), R.id.selectfriendTxt));

		click(select, R.id.barrightbtn);
		assertEquals("请选择分享的好友", popup());
		latestPopup().dismiss();
		// Tapping "select all" picks every friend, so the next send goes through.
		friends.getChildAt(0).findViewById(R.id.selectfriendcontent).performClick();
		click(select, R.id.barrightbtn);
		waitFor(() -> popup().equals("分享成功"));
		latestPopup().getContentView().findViewById(R.id.poppaysurebtn).performClick();
		assertTrue(select.isFinishing());
		// 大虾收到一条分享消息
		JSONArray checks = backend.data.getJSONArray("checks");
		// Two seeded checks plus the one share message make three.
		assertEquals(3, checks.length());
		JSONObject check = checks.getJSONObject(2);
		// The fields are joined with "/" so that one assertion covers type, func, _fk, from, to
		// and au_content.
		assertEquals("activity/shared/a1/u1/u2/周末篮球赛", check.getString("type") + "/" + check.getString("func") + "/"
				+ check.getString("_fk") + "/" + check.getString("from") + "/" + check.getString("to") + "/"
				+ check.getString("au_content"));
	}

	// ---------- 帮助 ----------

	/** 登录，打开第一个活动，点留言人（好友大虾）的头像，等主页加载 */
	private HisHomeActivity homeOfCommenter() throws Exception {
		SportDetailActivity detail = openFirst();
		// Row 2 is the first comment, and its avatar opens the commenter's home page.
		row(list(detail), 2).findViewById(R.id.sporttalkimg).performClick();
		HisHomeActivity his = next(detail);
		waitFor(() -> text(his, R.id.hishomeusernameTxt).equals("大虾"));
		return his;
	}

	/** 详情页右上角，选分享给好友 */
	private static void share(SportDetailActivity detail) {
		click(detail, R.id.barrightbtn);
		latestPopup().getContentView().findViewById(R.id.sharefriendbtn).performClick();
	}

	/** 在主页点一行，等列表有rows行 */
	private static ListView activities(HisHomeActivity his, int id, String title, int rows) throws Exception {
		click(his, id);
		MyAndOtherSportActivity sports = next(his);
		assertEquals(title, text(sports, R.id.bartitleTxt));
		ListView list = (ListView) sports.findViewById(R.id.myandothersportviewlist);
		// The int parameter rows and the method rows() live in different namespaces, so this call
		// compares the row count with the parameter.
		waitFor(() -> rows(list) == rows);
		return list;
	}
}
