/*
 * Robolectric tests that drive the notice tab of HomeActivity through its real views, against a
 * backend whose data each test reads and edits directly with backend.insert and backend.find. Each
 * test logs in, reaches the list through notices(), and then waits with waitFor for each
 * asynchronous reply before it asserts. Position 0 of every list is the pull header, so data rows
 * are counted from 1. A detail screen reports changes only through back(), which hands its result
 * to HomeActivity; list assertions after a visit rely on that step.
 */
package com.drarovan.xiakeschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 公告标签页：列表和翻页、搜索、详情、点赞、评论
 */
public class NoticeTest extends AppTest {

	@Test
	public void listShowsNewestFirstAndPullUpLoadsTheNextPage() throws Exception {
		ListView list = notices(login("13800000001", "123456"));
		// The first page holds five notices, and row 1 is the newest.
		assertEquals(5, rows(list));
		View first = row(list, 1);
		assertEquals("暑期实习宣讲会", text(first, R.id.sportlisttitleTxt));
		assertEquals("多家企业来校举办暑期实习宣讲会。", text(first, R.id.sportlistcontentTxt));
		assertEquals("1", text(first, R.id.sportlistheartnumTxt));
		// The expected time is built with local(), so the assertion holds in whatever time zone
		// the JVM runs.
		assertEquals(local("2016-05-12T06:30:00.000Z"), text(first, R.id.sportlisttimeTxt));
		assertEquals("讲座：大学生创业", text(row(list, 5), R.id.sportlisttitleTxt));

		pullUp(list);
		// The second page adds five rows. The third pull-up adds only four (10 → 14), so the last
		// page is short and row 14 is the oldest notice.
		waitFor(() -> rows(list) == 10);
		assertEquals("运动会赛程公布", text(row(list, 6), R.id.sportlisttitleTxt));
		pullUp(list);
		waitFor(() -> rows(list) == 14);
		assertEquals("开学典礼通知", text(row(list, 14), R.id.sportlisttitleTxt));
	}

	@Test
	public void everyPullDownFetchesTheListAgain() throws Exception {
		touchMode();
		ListView list = notices(login("13800000001", "123456"));
		// newNotice dates the notice after every seeded one, so a refresh must put it at row 1.
		backend.insert("notices", newNotice("n15", "图书馆闭馆通知"));
		pullDown(list);
		waitFor(() -> text(row(list, 1), R.id.sportlisttitleTxt).equals("图书馆闭馆通知"));
		// 刷新完成后再下拉，仍然重新取数据
		backend.find("notices", "n15").put("title", "图书馆闭馆延期");
		pullDown(list);
		waitFor(() -> text(row(list, 1), R.id.sportlisttitleTxt).equals("图书馆闭馆延期"));
		// Still five rows after two refreshes: a pull-down replaces the first page and does not
		// append to it.
		assertEquals(5, rows(list));
	}

	@Test
	public void searchListsMatchesOrShowsTheEmptyText() throws Exception {
		HomeActivity home = login("13800000001", "123456");
		notices(home);
		click(home, R.id.barrightbtn);
		SearchNoticeActivity search = next(home);
		ListView found = (ListView) search.findViewById(R.id.noticesearchviewlist);
		TextView none = (TextView) search.findViewById(R.id.nosearchnoticeTxt);
		// 还没搜索就上拉加载：按空关键字从第一页取
		drag(found, 400, 100);
		waitFor(() -> rows(found) == 5);
		search(search, "运动会");
		waitFor(() -> rows(found) == 2);
		assertEquals("运动会赛程公布", text(row(found, 1), R.id.sportlisttitleTxt));
		assertEquals("春季运动会报名", text(row(found, 2), R.id.sportlisttitleTxt));
		assertEquals(View.GONE, none.getVisibility());
		open(found, 2);
		// Row 2 of the results is passed on as its backend id (n3), not as its list position.
		assertEquals("n3", shadowOf(search).getNextStartedActivity().getStringExtra("noticeid"));

		search(search, "游泳");
		waitFor(() -> none.getVisibility() == View.VISIBLE);
		assertEquals("没有找到相关公告", none.getText().toString());
		// An empty result also clears the rows left from the earlier search.
		assertEquals(0, rows(found));

		// 关键字里的+、&原样送到后台
		backend.insert("notices", newNotice("n15", "C++&Java讲座"));
		search(search, "C++&Java");
		waitFor(() -> rows(found) == 1);
		assertEquals("C++&Java讲座", text(row(found, 1), R.id.sportlisttitleTxt));

		// 搜索在途时离开页面
		leave(search, () -> search(search, "运动会"));
	}

	@Test
	public void detailShowsPictureTextTimeLikesAndComments() throws Exception {
		NoticeDetailActivity detail = openFirst(login("13800000001", "123456"));
		View notice = notice(detail);
		assertEquals("公告详情", ((TextView) detail.findViewById(R.id.bartitleTxt)).getText().toString());
		assertEquals("暑期实习宣讲会", text(notice, R.id.noticedtitleTxt));
		assertEquals("多家企业来校举办暑期实习宣讲会。", text(notice, R.id.noticedcontentTxt));
		assertEquals("发布于：" + local("2016-05-12T06:30:00.000Z"), text(notice, R.id.noticedtimeTxt));
		assertEquals("1", text(notice, R.id.noticedheartTxt));
		// The count is 1 while the heart is not red: the logged-in user is not among those who
		// liked the notice.
		assertFalse(red((ImageView) notice.findViewById(R.id.noticedheartimg)));
		ImageView picture = (ImageView) notice.findViewById(R.id.noticedimg);
		waitFor(() -> picture.getDrawable() instanceof BitmapDrawable);
		// The wait only ends once a decoded bitmap is set, so the centre pixel is compared with
		// the picture's own colour.
		assertEquals(0xffb74d, centre(picture));

		// Row 1 is the notice itself, so the first comment is row 2.
		View comment = row(list(detail), 2);
		assertEquals("大虾", text(comment, R.id.sportuserTxt));
		assertEquals("请问在哪个教室？", text(comment, R.id.sporttalkcontentTxt));
		assertEquals("0", text(comment, R.id.sporttalkreplynumTxt));
	}

	@Test
	public void likeAndUnlikeChangeTheHeartAndTheListFollows() throws Exception {
		HomeActivity home = login("13800000001", "123456");
		ListView list = notices(home);
		NoticeDetailActivity detail = openFirst(home);
		like(detail, "2", true);
		back(home, detail);
		// The list row changes from the result handed back by back(), without reloading the page.
		assertEquals("2", text(row(list, 1), R.id.sportlistheartnumTxt));

		NoticeDetailActivity again = openFirst(home);
		assertEquals("2", text(notice(again), R.id.noticedheartTxt));
		like(again, "1", false);
		back(home, again);
		assertEquals("1", text(row(list, 1), R.id.sportlistheartnumTxt));

		// 点赞后又取消，列表的数不变
		NoticeDetailActivity twice = openFirst(home);
		like(twice, "2", true);
		like(twice, "1", false);
		back(home, twice);
		// A like followed by an unlike leaves the count where it was, so the list shows 1 again.
		assertEquals("1", text(row(list, 1), R.id.sportlistheartnumTxt));

		// 点赞在途时离开页面
		NoticeDetailActivity left = openFirst(home);
		View heart = notice(left).findViewById(R.id.noticezancontent);
		leave(left, heart::performClick);
		// The like still reaches the backend after the page has closed, giving two entries in
		// think_good.
		assertEquals(2, backend.find("notices", "n14").getJSONArray("think_good").length());
	}

	@Test
	public void likeWhileTheDetailReloadsKeepsEachReply() throws Exception {
		touchMode();
		NoticeDetailActivity detail = openFirst(login("13800000001", "123456"));
		View heart = notice(detail).findViewById(R.id.noticezancontent);
		backend.find("notices", "n14").put("title", "暑期实习宣讲会（改期）");
		// Holding the backend's monitor while both actions start keeps them in flight together.
		// The 100 ms sleep lets the reload go out before the like.
		synchronized (backend) {
			// 上拉重新取详情，随后点赞，两个请求同时在途
			pullUp(list(detail));
			Thread.sleep(100);
			heart.performClick();
		}
		waitFor(() -> text(notice(detail), R.id.noticedtitleTxt).equals("暑期实习宣讲会（改期）"));
		// The content is unchanged and there are still two rows, so neither reply overwrote or
		// duplicated the other's data.
		assertEquals("多家企业来校举办暑期实习宣讲会。", text(notice(detail), R.id.noticedcontentTxt));
		assertEquals(2, rows(list(detail)));
	}

	@Test
	public void commentAppearsUnderTheNoticeAndOpensItsThread() throws Exception {
		NoticeDetailActivity detail = openFirst(login("13800000001", "123456"));
		notice(detail);
		click(detail, R.id.noticetalksendbtn);
		// An empty comment is rejected on the device: a toast appears and the list keeps its two
		// rows.
		assertEquals("请输入评论内容", toast());
		assertEquals(2, rows(list(detail)));

		type(detail, R.id.noticetalkwriteTxt, "好消息");
		click(detail, R.id.noticetalksendbtn);
		waitFor(() -> rows(list(detail)) == 3);
		// The new comment lands at row 2, directly under the notice, above the older comment.
		View comment = row(list(detail), 2);
		assertEquals("好消息", text(comment, R.id.sporttalkcontentTxt));
		assertEquals("小虾", text(comment, R.id.sportuserTxt));
		// The input box is cleared once the comment has been sent.
		assertEquals("", ((EditText) detail.findViewById(R.id.noticetalkwriteTxt)).getText().toString());

		comment.findViewById(R.id.sportdetail2content).performClick();
		Intent thread = shadowOf(detail).getNextStartedActivity();
		// The last element of words is the comment just posted, so its id and date must match the
		// extras of the thread screen.
		JSONObject word = backend.data.getJSONArray("words").getJSONObject(backend.data.getJSONArray("words").length() - 1);
		assertEquals(TalkDetailActivity.class.getName(), thread.getComponent().getClassName());
		assertEquals(word.getString("_id"), thread.getStringExtra("talkid"));
		assertEquals("好消息", thread.getStringExtra("talkcontent"));
		assertEquals(word.getString("date"), thread.getStringExtra("talktime"));
		assertEquals("u1", new JSONObject(thread.getStringExtra("user")).getString("_id"));
		assertEquals("0", thread.getStringExtra("replynum"));
	}

	// ---------- 帮助 ----------

	/** 点公告标签，等第一页到达 */
	private static ListView notices(HomeActivity home) throws Exception {
		// The list view may not exist until the tab has been built, so the wait checks for null
		// before it counts rows.
		click(home, R.id.hometabnoticebtn);
		waitFor(() -> home.findViewById(R.id.noticeviewlist) != null && rows((ListView) home.findViewById(R.id.noticeviewlist)) > 0);
		return (ListView) home.findViewById(R.id.noticeviewlist);
	}

	/** 打开公告列表的第一条 */
	private static NoticeDetailActivity openFirst(HomeActivity home) throws Exception {
		// Row 1 is the newest notice; other tests look it up in the backend as n14.
		open(notices(home), 1);
		return next(home);
	}

	/** 列表的数据行数（去掉头部和底部） */

	/** 列表第position项（0是下拉头部）显示出来的视图 */

	private static void open(ListView list, int position) throws Exception {
		// The position is passed as both position and id.
		list.performItemClick(row(list, position), position, position);
	}

	/** 滚到底，手指按住向上拉再松开 */
	private static void pullUp(ListView list) throws Exception {
		// Asking for the last adapter item (count includes the header and footer) scrolls the list
		// to the bottom, so the drag then acts as a pull-up.
		row(list, list.getAdapter().getCount() - 1);
		drag(list, 400, 100);
	}


	/** 后台的一条新公告，比种子里的都新 */
	private static JSONObject newNotice(String id, String title) throws Exception {
		// think_good starts empty, so the notice shows 0 likes. The content is the title plus a
		// full stop, and the image reuses an existing picture id.
		return new JSONObject().put("_id", id).put("title", title).put("content", title + "。")
				.put("image", new JSONArray().put("p-n1")).put("date", "2016-06-01T08:00:00.000Z").put("think_good", new JSONArray());
	}

	/** 在搜索框输入关键字，按键盘上的完成 */
	private static void search(SearchNoticeActivity search, String key) {
		EditText keyTxt = (EditText) search.findViewById(R.id.searchnoticekeyTxt);
		keyTxt.setText(key);
		// The search is fired by the keyboard's Done action rather than by a button.
		keyTxt.onEditorAction(EditorInfo.IME_ACTION_DONE);
	}

	private static ListView list(NoticeDetailActivity detail) {
		return (ListView) detail.findViewById(R.id.noticedetaillist);
	}

	/** 详情的第一行（公告本身），等它加载 */
	private static View notice(NoticeDetailActivity detail) throws Exception {
		waitFor(() -> rows(list(detail)) > 0);
		// Row 0 is the pull header, so the notice is row 1.
		return row(list(detail), 1);
	}

	/** 点心形，等赞数变成count，心形随之实心（红）或空心 */
	private static void like(NoticeDetailActivity detail, String count, boolean liked) throws Exception {
		notice(detail).findViewById(R.id.noticezancontent).performClick();
		// The heart image is checked only after the count text matches, because both change when
		// the reply arrives.
		waitFor(() -> text(notice(detail), R.id.noticedheartTxt).equals(count));
		assertEquals(liked, red((ImageView) notice(detail).findViewById(R.id.noticedheartimg)));
	}

	/** 详情页点返回，把结果交回公告列表 */
	private static void back(HomeActivity home, Activity detail) {
		click(detail, R.id.barleftbtn);
		assertTrue(detail.isFinishing());
		// Robolectric does not deliver a finished activity's result by itself, so the detail's
		// result code and intent are passed to home's onActivityResult by hand.
		shadowOf(home).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
	}


	/** 图片中心的颜色 */
	private static int centre(ImageView view) {
		Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
		// Masking with 0xffffff drops alpha, so the result can be compared with a plain RGB value.
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) & 0xffffff;
	}

	private static boolean red(ImageView heart) {
		int c = centre(heart);
		// Red above 200 with green below 100 counts as a filled (red) heart; any other centre
		// colour counts as hollow.
		return Color.red(c) > 200 && Color.green(c) < 100;
	}

	/** 后台的GMT时间在本机显示为“年-月-日 时:分” */
	private static String local(String gmt) throws Exception {
		// The backend string is parsed as GMT and formatted in the JVM's default zone. For
		// example, 06:30Z becomes 14:30 in a zone eight hours ahead.
		SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		in.setTimeZone(TimeZone.getTimeZone("GMT"));
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(in.parse(gmt));
	}
}
