/*
 * Robolectric tests of the circle tab: the feed and its pages, share scope, likes, replies,
 * full-screen pictures and new posts. Each test logs in, opens the tab with circle, and checks
 * rendered rows against the backend data's tips and words arrays, sometimes changing those arrays
 * to check reloads. The helpers read state from views: ticks and heart recover the drawable
 * resource a background was built from, and picture samples one pixel of a loaded page. tip and
 * assertWord read the backend arrays directly.
 */
package com.drarovan.xiakeschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarovan.staticPackage.XiaCircleVO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.File;

/**
 * 虾圈标签页：动态列表和分页、分享范围、赞、回复和@回复、大图、发动态
 */
public class CircleTest extends AppTest {

	@Test
	public void feedShowsPostsInScopeAndPages() throws Exception {
		touchMode();
		HomeActivity home = login("13800000001", "123456");
		ListView feed = circle(home);
		// The first page holds five posts.
		assertEquals(5, rows(feed));
		View t1 = row(feed, 1);
		assertEquals("大虾", text(t1, R.id.xiacriclenameTxt));
		assertEquals("今天的晚霞真美", text(t1, R.id.xiacriclecontentTxt));
		assertEquals("未名湖", text(t1, R.id.xiacriclelocationTxt));
		assertEquals(View.VISIBLE, t1.findViewById(R.id.xiacricleimg3).getVisibility());
		assertEquals("大虾等1名好友都觉得很赞！", text(t1, R.id.xiacriclezanTxt));
		// 三条回复先只显示第一条，点开显示全部
		assertEquals(1, replies(t1).getChildCount());
		assertEquals("真好看", text(replies(t1).getChildAt(0), R.id.xiacirclereplycontentTxt));
		assertEquals("点击展开全部评论", text(t1, R.id.xiacricleotheropenbtn));
		t1.findViewById(R.id.xiacricleotheropenbtn).performClick();
		assertEquals(3, replies(row(feed, 1)).getChildCount());
		// The third reply is addressed to 小虾, so its text begins with @小虾.
		assertEquals("@小虾：未名湖边", text(replies(row(feed, 1)).getChildAt(2), R.id.xiacirclereplycontentTxt));
		assertEquals("点击收起全部评论", text(row(feed, 1), R.id.xiacricleotheropenbtn));
		row(feed, 1).findViewById(R.id.xiacricleotheropenbtn).performClick();
		assertEquals(1, replies(row(feed, 1)).getChildCount());

		// 上海同学公开的动态看得到，只给本校、本市看的看不到
		assertEquals("上海下雨了", text(row(feed, 3), R.id.xiacriclecontentTxt));
		// 加载下一页时给最后一条点赞：两个请求各读各的应答
		View last = row(feed, rows(feed));
		// The load-more footer is clicked and the last row is liked while backend is held, with a
		// 500 ms pause between, so both requests are pending at once.
		synchronized (backend) {
			((ViewGroup) feed.getChildAt(feed.getChildCount() - 1)).getChildAt(0).performClick();
			Thread.sleep(500);
			last.findViewById(R.id.xiacricleheartbtn).performClick();
		}
		// The second page adds two posts, which makes seven rows.
		waitFor(() -> rows(feed) == 7);
		// Row 5, the last post of the first page, now shows 小虾's like.
		waitFor(() -> text(row(feed, 5), R.id.xiacriclezanTxt).equals("小虾等1名好友都觉得很赞！"));
		assertEquals("第一条虾圈", text(row(feed, 7), R.id.xiacriclecontentTxt));
		for (int i = 0; i < rows(feed); i++) {
			// Adapter item i+1 skips the pull header, and neither post limited to another school
			// or city may appear.
			String content = ((XiaCircleVO) feed.getAdapter().getItem(i + 1)).getContent();
			assertFalse(content, content.equals("复旦的樱花开了") || content.equals("上海周末有人约吗"));
		}

		// 分享的活动：点文字打开活动详情
		View t2 = row(feed, 2);
		assertEquals("分享了一个活动“周末篮球赛”，等待您的加入！", text(t2, R.id.xiacriclecontentTxt));
		// Shared activities have no like summary.
		assertEquals(View.GONE, t2.findViewById(R.id.xiacriclezanTxt).getVisibility());
		t2.findViewById(R.id.xiacriclecontentTxt).performClick();
		SportDetailActivity detail = next(home);
		waitFor(() -> ((TextView) detail.findViewById(R.id.bartitleTxt)).getText().toString().equals("周末篮球赛"));
		// 列表复用这一行画普通动态：点文字不再打开活动
		View reused = feed.getAdapter().getView(1, t2, feed);
		assertEquals("今天的晚霞真美", text(reused, R.id.xiacriclecontentTxt));
		reused.findViewById(R.id.xiacriclecontentTxt).performClick();
		// No activity starts, so the recycled row no longer opens the activity detail.
		assertNull(shadowOf(home).getNextStartedActivity());

		// 每次下拉都重新取第一页
		tip("t1").put("content", "晚霞");
		pullDown(feed);
		waitFor(() -> text(row(feed, 1), R.id.xiacriclecontentTxt).equals("晚霞"));
		tip("t1").put("content", "晚霞真美");
		pullDown(feed);
		waitFor(() -> text(row(feed, 1), R.id.xiacriclecontentTxt).equals("晚霞真美"));
	}

	@Test
	public void likeAndUnlikeAPost() throws Exception {
		HomeActivity home = login("13800000001", "123456");
		ListView feed = circle(home);
		// An unliked post shows the empty heart.
		assertEquals(R.drawable.konghearticon, heart(row(feed, 1)));
		row(feed, 1).findViewById(R.id.xiacricleheartbtn).performClick();
		waitFor(() -> text(row(feed, 1), R.id.xiacriclezanTxt).equals("大虾、小虾等2名好友都觉得很赞！"));
		assertEquals(R.drawable.hearticon, heart(row(feed, 1)));
		// The liker's id is appended after the existing like.
		assertEquals("[\"u2\",\"u1\"]", tip("t1").getJSONArray("think_good").toString());

		row(feed, 1).findViewById(R.id.xiacricleheartbtn).performClick();
		waitFor(() -> text(row(feed, 1), R.id.xiacriclezanTxt).equals("大虾等1名好友都觉得很赞！"));
		assertEquals(R.drawable.konghearticon, heart(row(feed, 1)));
		// Unliking removes only u1.
		assertEquals("[\"u2\"]", tip("t1").getJSONArray("think_good").toString());
	}

	@Test
	public void replyToAPostAndToAReply() throws Exception {
		HomeActivity home = login("13800000001", "123456");
		ListView feed = circle(home);
		// The reply button shows the reply bar on the home activity.
		row(feed, 5).findViewById(R.id.xiacriclereplybtn).performClick();
		assertEquals(View.VISIBLE, home.findViewById(R.id.xiabartalkback).getVisibility());
		send(home, "一起加油");
		assertEquals("一起加油", text(replies(row(feed, 5)).getChildAt(0), R.id.xiacirclereplycontentTxt));
		assertEquals("小虾", text(replies(row(feed, 5)).getChildAt(0), R.id.xiacirclerepluserTxt));
		// The stored word is linked to post t7 and reminds u1.
		assertWord("t7", "u1", "一起加油");

		// 点两次另一条动态下大虾的回复：@大虾，回复落在那条动态下
		View reply = replies(row(feed, 1)).getChildAt(0).findViewById(R.id.xiacirclereplycontent);
		reply.performClick();
		reply.performClick();
		send(home, "我也想去");
		// The new reply is the fourth under post 1, after its three earlier replies.
		assertEquals(4, replies(row(feed, 1)).getChildCount());
		assertEquals("@大虾：我也想去", text(replies(row(feed, 1)).getChildAt(3), R.id.xiacirclereplycontentTxt));
		// The reply addressed to 大虾 reminds u2.
		assertWord("t1", "u2", "@大虾：我也想去");

		// 回复在途时离开App，应答到时虾圈页已关
		row(feed, 5).findViewById(R.id.xiacriclereplybtn).performClick();
		type(home, R.id.xiatalkwriteTxt, "明天见");
		leave(home, () -> click(home, R.id.xiatalksendbtn));
		// The word is stored even though the circle page has closed by the time the response
		// arrives.
		assertWord("t7", "u1", "明天见");
	}

	@Test
	public void picturesOpenFullScreenSwipeAndSave() throws Exception {
		HomeActivity home = login("13800000001", "123456");
		ListView feed = circle(home);
		// The second thumbnail opens the pager at zero-based page 1.
		row(feed, 1).findViewById(R.id.xiacricleimg2).performClick();
		ViewPager pager = (ViewPager) latestPopup().getContentView().findViewById(R.id.viewpager);
		assertEquals(1, pager.getCurrentItem());
		// Each pager page is checked by the colour of one sampled pixel.
		assertEquals(0xff7e57c2, picture(pager, 1));
		pager.setCurrentItem(2);
		assertEquals(0xff26a69a, picture(pager, 2));

		File saved = new File(Environment.getExternalStorageDirectory(), "Xiake");
		pager.findViewWithTag(2).performLongClick();
		assertEquals("是否保存图片", popup());
		latestPopup().getContentView().findViewById(R.id.poppaysurebtn).performClick();
		// Confirming the save writes exactly one file into the Xiake folder.
		assertEquals(1, saved.listFiles().length);
		// 大图下载时按代码写在当前目录的文件
		for (File f : new File(".").listFiles((dir, name) -> name.matches("p-t\\d\\.jpg"))) {
			f.delete();
		}
	}

	@Test
	public void newPostWithScopeIsFirstInTheFeed() throws Exception {
		HomeActivity home = login("13800000001", "123456");
		ListView feed = circle(home);
		click(home, R.id.barrightbtn);
		AddCricleActivity add = next(home);
		type(add, R.id.addcricleTxt, "周末去爬山");
		assertEquals("本校", text(add, R.id.addcricleareaTxt));
		click(add, R.id.addcricleareabtn);
		ShareAreaActivity area = next(add);
		// 范围只选一个：点了别的行，原来的取消；再点已选的行仍选着
		click(area, R.id.sharecitybtn);
		click(area, R.id.shareallbtn);
		// Choosing all after city clears city, so only the first row is ticked.
		assertEquals("ok no no", ticks(area));
		click(area, R.id.shareallbtn);
		// Clicking the row that is already selected leaves it ticked.
		assertEquals("ok no no", ticks(area));
		click(area, R.id.sharecitybtn);
		assertEquals("no ok no", ticks(area));
		click(area, R.id.barrightbtn);
		returnTo(add, area);
		// The scope chosen on the area page comes back to the post page as its label.
		assertEquals("本市", text(add, R.id.addcricleareaTxt));
		click(add, R.id.barrightbtn);
		assertEquals("发布成功", popup());
		latestPopup().getContentView().findViewById(R.id.poppaysurebtn).performClick();
		returnTo(home, add);

		waitFor(() -> text(row(feed, 1), R.id.xiacriclecontentTxt).equals("周末去爬山"));
		assertEquals("小虾", text(row(feed, 1), R.id.xiacriclenameTxt));
		// The seed holds nine tips, so index 9 is the new post, stored with range 1 for 本市.
		JSONObject tip = backend.data.getJSONArray("tips").getJSONObject(9);
		assertEquals("normal", tip.getString("type"));
		assertEquals(1, tip.getInt("range"));
	}

	@Test
	public void emptyReplyAndEmptyPostSendNothing() throws Exception {
		HomeActivity home = login("13800000001", "123456");
		ListView feed = circle(home);
		int words = backend.data.getJSONArray("words").length();
		row(feed, 1).findViewById(R.id.xiacriclereplybtn).performClick();
		type(home, R.id.xiatalkwriteTxt, "  ");
		click(home, R.id.xiatalksendbtn);
		assertEquals("请输入评论内容", toast());
		// After a rejected whitespace reply the send button stays enabled.
		assertTrue(home.findViewById(R.id.xiatalksendbtn).isEnabled());

		click(home, R.id.barrightbtn);
		AddCricleActivity add = next(home);
		click(add, R.id.barrightbtn);
		assertEquals("请输入虾圈内容", popup());
		assertEquals(words, backend.data.getJSONArray("words").length());
		// No word and no tip were added; the tip count is still the seeded nine.
		assertEquals(9, backend.data.getJSONArray("tips").length());
	}

	/** 点虾圈标签，等第一页到达 */
	private static ListView circle(HomeActivity home) throws Exception {
		click(home, R.id.hometabcirclebtn);
		// The feed's list view exists only after the tab has switched.
		waitFor(() -> home.findViewById(R.id.xiacricleviewlist) != null);
		ListView feed = (ListView) home.findViewById(R.id.xiacricleviewlist);
		waitFor(() -> rows(feed) > 0);
		return feed;
	}

	/** 列表的数据行数（去掉头部和底部） */

	/** 列表第position项（0是下拉头部）显示出来的视图 */

	private static ViewGroup replies(View row) {
		// The reply lines are the children of this container.
		return (ViewGroup) row.findViewById(R.id.xiacricleothercontent);
	}



	/** 分享范围三行（全部、本市、本校）是否打勾 */
	private static String ticks(ShareAreaActivity area) {
		String ticks = "";
		for (int id : new int[] { R.id.shareallimg, R.id.sharecityimg, R.id.shareschoolimg }) {
			// The resource id each background was created from decides its tick, giving a string
			// such as "no ok no".
			int res = shadowOf(area.findViewById(id).getBackground()).getCreatedFromResId();
			ticks += (ticks.isEmpty() ? "" : " ") + (res == R.drawable.cricleispublicok ? "ok" : "no");
		}
		return ticks;
	}

	/** 心形按钮的背景图 */
	private static int heart(View row) {
		// The heart button's background resource tells whether the post is liked.
		return shadowOf(row.findViewById(R.id.xiacricleheartbtn).getBackground()).getCreatedFromResId();
	}

	/** 在回复栏输入text并发送，等回复栏收起 */
	private static void send(HomeActivity home, String text) throws Exception {
		type(home, R.id.xiatalkwriteTxt, text);
		click(home, R.id.xiatalksendbtn);
		// The hidden reply bar marks that the send has finished.
		waitFor(() -> home.findViewById(R.id.xiabartalkback).getVisibility() == View.GONE);
	}

	/** 大图第index页加载出的图片中心的颜色 */
	private static int picture(ViewPager pager, int index) throws Exception {
		// The helper waits until the page tagged index exists and its image has loaded.
		waitFor(() -> pager.findViewWithTag(index) != null
				&& ((ImageView) pager.findViewWithTag(index)).getDrawable() != null);
		ImageView page = (ImageView) pager.findViewWithTag(index);
		// The pixel at (60, 45) is read from the page's bitmap.
		return ((BitmapDrawable) page.getDrawable()).getBitmap().getPixel(60, 45);
	}


	private JSONObject tip(String id) throws Exception {
		// The helper searches tips linearly by _id and returns null when no tip matches.
		JSONArray tips = backend.data.getJSONArray("tips");
		for (int i = 0; i < tips.length(); i++) {
			if (tips.getJSONObject(i).getString("_id").equals(id)) {
				return tips.getJSONObject(i);
			}
		}
		return null;
	}

	/** 后台最新的一条留言是给动态id的、提醒user的content */
	private void assertWord(String id, String user, String content) throws Exception {
		JSONArray words = backend.data.getJSONArray("words");
		// Only the last entry of the words array is checked.
		JSONObject word = words.getJSONObject(words.length() - 1);
		assertEquals("tip", word.getString("type"));
		assertEquals(id, word.getString("id"));
		assertEquals("[\"" + user + "\"]", word.getJSONArray("remind_user_id").toString());
		assertEquals(content, word.getString("content"));
	}
}
