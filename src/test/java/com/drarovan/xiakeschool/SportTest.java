/*
 * Robolectric tests for the activity tab: the feed and its banner pager, the calendar with
 * weather, search, creating, editing and ending activities, and the actions on a detail page. Most
 * tests open screens through the UI and wait for backend replies. Races are staged by holding the
 * backend's monitor while two requests start, then checking that each reply updates only its own
 * part. For the weather, the JVM's HTTP proxy port is pointed at a local HttpServer for the length
 * of a try block and then pointed back. Static helpers such as openFirst, feed, detail and
 * saveBigPhoto are shared with PersonTest.
 */
package com.drarovan.xiakeschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarovan.timepicker.WheelView;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 活动标签页：活动列表和轮播图、日历天气、搜索、发起、详情及其操作、留言、分享、成员、大图、编辑和结束
 */
public class SportTest extends AppTest {

	@Test
	public void feedShowsBannerPagesAndOpensBanners() throws Exception {
		HomeActivity home = login("13800000001", "123456");
		ListView feed = feed(home);
		assertEquals(5, rows(feed));
		assertEquals("周末篮球赛", text(row(feed, 1), R.id.sportlisttitleTxt));
		// Row 3 has no description and shows this fixed placeholder.
		assertEquals("这个人很懒 什么都没留下", text(row(feed, 3), R.id.sportlistcontentTxt));

		// 滚到底点“查看更多”：下一页接在后面
		row(feed, rows(feed));
		((ViewGroup) feed.getChildAt(feed.getChildCount() - 1)).getChildAt(0).performClick();
		// 5 + 2 = 7, so the second page holds two activities.
		waitFor(() -> rows(feed) == 7);
		assertEquals("Java入门培训", text(row(feed, 7), R.id.sportlisttitleTxt));

		// 第1页是第一张轮播图（活动），第2页是网页
		ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
		// Pages are found by their left offset; see bannerPage.
		bannerPage(pager, 1).performClick();
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals(SportDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("a2", detail.getStringExtra("sportid"));
		bannerPage(pager, 2).performClick();
		Intent web = shadowOf(home).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://news.xiake.example/spring", web.getStringExtra("url"));

		// 换到公告标签页时轮播停下，回来后接着转
		int shown = pager.getCurrentItem();
		click(home, R.id.hometabnoticebtn);
		// This advances the main looper's clock by 7 s. The banner must not move while the notice
		// tab is shown, and must move exactly one page once the sport tab is back.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		assertEquals(shown, pager.getCurrentItem());
		click(home, R.id.hometabsportbtn);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		assertEquals(shown + 1, pager.getCurrentItem());
	}

	@Test
	public void calendarShowsWeatherAndMonths() throws Exception {
		HomeActivity home = login("13800000001", "123456");
		feed(home);
		click(home, R.id.barleftbtn);
		DateWeatherActivity date = next(home);
		waitFor(() -> text(date, R.id.currentMonth).length() > 0);
		assertEquals("温差：-4℃~12℃", text(date, R.id.weatherleftTxt));
		assertEquals("温度：10℃", text(date, R.id.weatherleft1Txt));
		assertEquals("风向：北风", text(date, R.id.weatherrightTxt));
		assertEquals("风力：3-4级", text(date, R.id.weatherright1Txt));

		// month() resets the day to the 1st, so the later add(MONTH) calls move whole months.
		Calendar shown = month(text(date, R.id.currentMonth));
		click(date, R.id.nextMonth);
		shown.add(Calendar.MONTH, 1);
		assertEquals(shown.getTime(), month(text(date, R.id.currentMonth)).getTime());
		click(date, R.id.prevMonth);
		click(date, R.id.prevMonth);
		shown.add(Calendar.MONTH, -2);
		assertEquals(shown.getTime(), month(text(date, R.id.currentMonth)).getTime());
		ViewGroup grid = (ViewGroup) ((ViewGroup) date.findViewById(R.id.flipper)).getChildAt(0);
		// The grid has one blank cell for each weekday before the 1st, plus one cell per day. For
		// example, a 31-day month starting on Wednesday (DAY_OF_WEEK 4) gives 31 + 3 = 34 cells.
		assertEquals(shown.getActualMaximum(Calendar.DAY_OF_MONTH) + shown.get(Calendar.DAY_OF_WEEK) - 1,
				((android.widget.GridView) grid).getAdapter().getCount());

		// 天气服务回了空白：日历照样建好
		HttpServer blank = weather("", 0);
		try {
			click(home, R.id.barleftbtn);
			DateWeatherActivity empty = next(home);
			waitFor(() -> text(empty, R.id.currentMonth).length() > 0);
		} finally {
			stop(blank);
		}

		// 天气还没回来就离开日历，应答到时页面已销毁
		HttpServer slow = weather("{\"errNum\":0,\"retData\":{\"weather\":\"晴\",\"temp\":\"10\"}}", 500);
		try {
			click(home, R.id.barleftbtn);
			DateWeatherActivity left = next(home);
			// The reply count is taken before leaving so that the wait below ends only on this
			// page's weather reply.
			int before = answered.get();
			leave(left, () -> { });
			// leave可能先等到别的消息：等天气回了话、应答交到主线程后再执行一遍
			waitFor(() -> answered.get() > before);
			Thread.sleep(200);
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			stop(slow);
		}
	}

	@Test
	public void searchByKeywordAndType() throws Exception {
		HomeActivity home = login("13800000001", "123456");
		feed(home);
		click(home, R.id.barrightbtn);
		SearchSportActivity search = next(home);
		type(search, R.id.searchkeyTxt, "篮球");
		assertEquals("周末篮球赛", found(search, 1));
		type(search, R.id.searchkeyTxt, "");
		withText(search.findViewById(R.id.searchtypecontent), "聚餐").performClick();
		assertEquals("火锅聚餐", found(search, 1));

		// 回到搜索页，标签都没选中，再搜时也不带上次的标签
		ChatTest.resume(search);
		type(search, R.id.searchkeyTxt, "篮球");
		assertEquals("周末篮球赛", found(search, 1));

		// 关键词里的&是关键词的一部分
		type(search, R.id.searchkeyTxt, "篮球&足球");
		click(search, R.id.searchbtn);
		SearchSportDetailActivity and = next(search);
		waitFor(() -> and.findViewById(R.id.nosearchsportTxt).getVisibility() == View.VISIBLE);

		type(search, R.id.searchkeyTxt, "游泳");
		click(search, R.id.searchbtn);
		SearchSportDetailActivity none = next(search);
		waitFor(() -> none.findViewById(R.id.nosearchsportTxt).getVisibility() == View.VISIBLE);
		assertEquals("没有找到相关活动", text(none, R.id.nosearchsportTxt));

		// 下拉刷新还没回来时又点加载更多：两个请求都取第一页，列表仍是第一页的5个活动
		type(search, R.id.searchkeyTxt, "");
		click(search, R.id.searchbtn);
		SearchSportDetailActivity all = next(search);
		ListView list = (ListView) all.findViewById(R.id.sportsearchviewlist);
		waitFor(() -> rows(list) == 5);
		String first = text(row(list, 1), R.id.sportlisttitleTxt);
		synchronized (backend) {
			pullDown(list);
			Thread.sleep(100);
			loadMore(list);
		}
		settle();
		assertEquals(5, rows(list));
		assertEquals(first, text(row(list, 1), R.id.sportlisttitleTxt));

		// 加载更多的应答还没处理时下拉刷新：刷新在后，列表又是第一页
		top(list);
		loadMore(list);
		// This polls for up to 500 × 20 ms = 10 s, until the load-more reply sits in the handler's
		// queue but has not been handled yet.
		for (int i = 0; i < 500 && !all.getsearchsportHandler.hasMessages(0); i++) {
			Thread.sleep(20);
		}
		// This is a downward drag, a pull-down refresh; its reply is handled after the pending
		// load-more message.
		drag(list, 100, 500);
		settle();
		assertEquals(5, rows(list));
		assertEquals(first, text(row(list, 1), R.id.sportlisttitleTxt));

		// 加载更多在途时离开页面
		leave(all, () -> loadMore(list));
	}

	@Test
	public void createdActivityIsFirstInTheFeed() throws Exception {
		HomeActivity home = login("13800000001", "123456");
		ListView feed = feed(home);
		click(home, R.id.sportcreatebtn);
		CreateSportActivity create = next(home);
		type(create, R.id.createsportnameTxt, "羽毛球双打");
		click(create, R.id.createsporttypeTxt);
		// withText finds the option by its label inside the type popup.
		withText(latestPopup().getContentView(), "运动").performClick();
		assertEquals("运动", text(create, R.id.createsporttypeTxt));
		// The start is one year ahead and the end two, so start ≤ end holds.
		pickTime(create, R.id.createsporttime1Txt, 1);
		pickTime(create, R.id.createsporttime2Txt, 2);
		type(create, R.id.createsportaddressTxt, "体育馆");
		type(create, R.id.createsportphoneTxt, "13800000001");
		type(create, R.id.createsportpersonTxt, "小虾");
		// This switch is what makes need_check true in the backend, as asserted at the end.
		click(create, R.id.createsporshenbtn);
		click(create, R.id.createsavesportbtn);
		waitFor(create::isFinishing);
		// 回到列表重新取轮播图时又下拉刷新：轮播图和列表各用各的应答
		synchronized (backend) {
			returnTo(home, create);
			Thread.sleep(100);
			pullDown(feed);
		}

		waitFor(() -> text(row(feed, 1), R.id.sportlisttitleTxt).equals("羽毛球双打"));
		bannerPage((ViewPager) home.findViewById(R.id.viewpager), 2).performClick();
		assertEquals("http://news.xiake.example/spring", shadowOf(home).getNextStartedActivity().getStringExtra("url"));
		open(feed, 1);
		SportDetailActivity detail = next(home);
		View row = detail(detail);
		assertEquals("活动类型：运动", text(row, R.id.sportdtypeTxt));
		// With no person limit given, the count shows 99999.
		assertEquals("活动人数：99999人", text(row, R.id.sportdnumTxt));
		assertEquals("开始活动", text(row, R.id.sportdjoinbtn));
		assertTrue(activity("羽毛球双打").getBoolean("need_check"));
	}

	@Test
	public void createFormChecksItsFields() throws Exception {
		HomeActivity home = login("13800000001", "123456");
		feed(home);
		click(home, R.id.sportcreatebtn);
		CreateSportActivity create = next(home);
		click(create, R.id.createsavesportbtn);
		assertEquals("请输入活动开始时间", popup());
		// The start is set two years ahead. Setting the end one year ahead later breaks start ≤
		// end, which triggers the next popup.
		pickTime(create, R.id.createsporttime1Txt, 2);
		click(create, R.id.createsavesportbtn);
		waitFor(() -> popup().equals("请输入活动结束时间"));
		pickTime(create, R.id.createsporttime2Txt, 1);
		click(create, R.id.createsavesportbtn);
		waitFor(() -> popup().equals("开始时间需要小于等于结束时间"));
		pickTime(create, R.id.createsporttime2Txt, 3);
		click(create, R.id.createsavesportbtn);
		waitFor(() -> popup().equals("请输入活动地点"));
		// 名称、类型由后台检查
		type(create, R.id.createsportaddressTxt, "体育馆");
		click(create, R.id.createsavesportbtn);
		waitFor(() -> popup().equals("缺少必填数据"));
		// A backend rejection keeps the form open.
		assertTrue(!create.isFinishing());

		// 时间选择不能早于现在
		click(create, R.id.createsporttime1Txt);
		// Pressing done without moving the wheels selects a time no later than now, which is
		// refused with a toast.
		latestPopup().getContentView().findViewById(R.id.timeallbtn).performClick();
		assertEquals("请选择当前时间之后的时间", toast());
	}

	@Test
	public void detailActions() throws Exception {
		HomeActivity home = login("13800000001", "123456");
		ListView feed = feed(home);
		open(feed, 1);
		SportDetailActivity mine = next(home);
		View row = detail(mine);
		assertEquals("周末篮球赛", text(mine, R.id.bartitleTxt));
		assertEquals("活动地点：东操场", text(row, R.id.sportdaddTxt));
		assertEquals("活动费用：0元/人", text(row, R.id.sportdmoneyTxt));
		assertEquals("大虾", text(row, R.id.dpersonTxt1));
		assertEquals("我报名了，带球过去", text(row(list(mine), 2), R.id.sporttalkcontentTxt));

		tap(mine, R.id.sportdcollectbtn);
		expectPopup("收藏成功");
		tap(mine, R.id.sportdcollectbtn);
		expectPopup("取消收藏成功");
		tap(mine, R.id.sportdheartbtn);
		// The like takes the count from 1 to 2, and back() must carry 2 into the feed.
		waitFor(() -> text(detail(mine), R.id.sportdheartTxt).equals("2"));
		tap(mine, R.id.sportdjoinbtn);
		expectPopup("活动已开始");
		assertEquals("结束活动", text(detail(mine), R.id.sportdjoinbtn));
		tap(mine, R.id.sportdjoinbtn);
		expectPopup("活动已解散");
		back(home, mine);
		assertEquals("2", text(row(feed, 1), R.id.sportlistheartnumTxt));

		// 点赞后再取消，列表的数不变
		open(feed, 1);
		SportDetailActivity again = next(home);
		tap(again, R.id.sportdheartbtn);
		// This activity is already liked, so the first tap unlikes it (1) and the second likes it
		// again (2).
		waitFor(() -> text(detail(again), R.id.sportdheartTxt).equals("1"));
		tap(again, R.id.sportdheartbtn);
		waitFor(() -> text(detail(again), R.id.sportdheartTxt).equals("2"));
		back(home, again);
		assertEquals("2", text(row(feed, 1), R.id.sportlistheartnumTxt));

		open(feed, 3);
		SportDetailActivity trip = next(home);
		tap(trip, R.id.sportdjoinbtn);
		expectPopup("报名参加成功");
		// After joining, the user is shown as the second participant.
		waitFor(() -> text(detail(trip), R.id.dpersonTxt2).equals("小虾"));
		assertEquals("退出活动", text(detail(trip), R.id.sportdjoinbtn));
		tap(trip, R.id.sportdjoinbtn);
		expectPopup("退出活动成功");
		assertEquals("我要参加", text(detail(trip), R.id.sportdjoinbtn));

		open(feed, 2);
		SportDetailActivity film = next(home);
		tap(film, R.id.sportdjoinbtn);
		// Feed row 2 needs approval, so joining leaves the button showing the pending state.
		expectPopup("报名参加成功，等待审核");
		assertEquals("审核中", text(detail(film), R.id.sportdjoinbtn));
	}

	@Test
	public void commentAppearsUnderTheDetail() throws Exception {
		SportDetailActivity detail = openFirst();
		type(detail, R.id.talkwriteTxt, "几点集合？");
		click(detail, R.id.talksendbtn);
		waitFor(() -> rows(list(detail)) == 3);
		assertEquals("几点集合？", text(row(list(detail), 2), R.id.sporttalkcontentTxt));
		assertEquals("小虾", text(row(list(detail), 2), R.id.sportuserTxt));
		assertEquals("", text(detail, R.id.talkwriteTxt));

		click(detail, R.id.talksendbtn);
		assertEquals("请输入评论内容", toast());

		// 留言在途时离开页面，应答到时页面已销毁
		type(detail, R.id.talkwriteTxt, "到了吗？");
		leave(detail, () -> click(detail, R.id.talksendbtn));
		JSONObject word = backend.data.getJSONArray("words").getJSONObject(backend.data.getJSONArray("words").length() - 1);
		// The comment still reaches the backend even though the page closed first.
		assertEquals("到了吗？", word.getString("content"));
	}

	@Test
	public void ownerSharesToTheCircle() throws Exception {
		HomeActivity home = login("13800000001", "123456");
		open(feed(home), 1);
		// 详情还没回来时点分享：没有可分享的，不弹框
		final SportDetailActivity detail;
		// While the monitor is held, the detail has not loaded, so the share button finds nothing
		// to share and opens no popup.
		synchronized (backend) {
			detail = next(home);
			click(detail, R.id.barrightbtn);
		}
		assertNull(latestPopup());
		detail(detail);

		// 别人刚点了赞；下拉刷新还没回来时分享，两个应答各用各的
		backend.find("activities", "a1").getJSONArray("think_good").put("u3");
		synchronized (backend) {
			pullDown(list(detail));
			Thread.sleep(100);
			click(detail, R.id.barrightbtn);
			latestPopup().getContentView().findViewById(R.id.sharecriclebtn).performClick();
		}
		expectPopup("分享虾圈成功");
		waitFor(() -> text(detail(detail), R.id.sportdheartTxt).equals("2"));
		JSONObject tip = backend.data.getJSONArray("tips").getJSONObject(backend.data.getJSONArray("tips").length() - 1);
		// The shared tip is the activity id and name joined by the "[xkfg]" marker.
		assertEquals("a1[xkfg]周末篮球赛", tip.getString("content"));
	}

	@Test
	public void participantsOpenTheMemberList() throws Exception {
		SportDetailActivity detail = openFirst();
		tap(detail, R.id.sportdpeoplecontent);
		SportMemberActivity members = next(detail);
		assertEquals("大虾", text(members.findViewById(R.id.sportmembercontent), R.id.memberTxt));
	}

	@Test
	public void photoOpensFullScreenAndSaves() throws Exception {
		SportDetailActivity detail = openFirst();
		tap(detail, R.id.sportdtopimg);
		saveBigPhoto();
	}

	/** 打开的大图弹框：等图出来，长按，确认保存到Xiake目录 */
	static void saveBigPhoto() throws Exception {
		File saved = new File(Environment.getExternalStorageDirectory(), "Xiake");
		ImageView big = (ImageView) latestPopup().getContentView().findViewById(R.id.touxiangbig);
		waitFor(() -> big.getDrawable() != null);
		big.performLongClick();
		assertEquals("是否保存图片", popup());
		latestPopup().getContentView().findViewById(R.id.poppaysurebtn).performClick();
		// Exactly one file is expected, so the Xiake directory must be empty beforehand;
		// deleteDownloadedPhotos runs afterwards.
		assertEquals(1, saved.listFiles().length);
		deleteDownloadedPhotos();
	}

	/** 删掉大图下载时按代码写在当前目录的文件 */
	static void deleteDownloadedPhotos() {
		// This matches files in the working directory whose name is thirteen digits followed by
		// ".jpg".
		for (File f : new File(".").listFiles((dir, name) -> name.matches("\\d{13}\\.jpg"))) {
			f.delete();
		}
	}

	@Test
	public void ownerEditsAndEndsTheActivity() throws Exception {
		HomeActivity home = login("13800000001", "123456");
		open(feed(home), 1);
		SportDetailActivity detail = next(home);
		tap(detail, R.id.sportdotherbtn);
		EditSportActivity edit = next(detail);
		assertEquals("周末篮球赛", text(edit, R.id.editsportnameTxt));
		type(edit, R.id.editsportaddressTxt, "西操场");
		type(edit, R.id.editsportnumTxt, "12");
		pickTime(edit, R.id.editsporttime1Txt, 1);
		pickTime(edit, R.id.editsporttime2Txt, 2);
		click(edit, R.id.editsavesportbtn);
		waitFor(edit::isFinishing);
		returnTo(detail, edit);
		int year = Calendar.getInstance().get(Calendar.YEAR);
		waitFor(() -> text(detail(detail), R.id.sportdaddTxt).equals("活动地点：西操场"));
		assertEquals("活动人数：12人", text(detail(detail), R.id.sportdnumTxt));
		// The start year is next year and the end year the one after, matching the two pickTime
		// calls.
		assertTrue(text(detail(detail), R.id.sportdtimeTxt).matches("活动时间：" + (year + 1) + "-.*~" + (year + 2) + "-.*"));

		tap(detail, R.id.sportdotherbtn);
		EditSportActivity end = next(detail);
		click(end, R.id.editoutsportbtn);
		Intent tabs = waitNext(end);
		assertEquals(HomeActivity.class.getName(), tabs.getComponent().getClassName());
		// Ending the activity returns to HomeActivity with CLEAR_TOP, dropping the screens above
		// it.
		assertTrue((tabs.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(end.isFinishing());
		// The backend marks the ended activity with status "0".
		assertEquals("0", activity("周末篮球赛").getString("status"));
	}

	// ---------- 帮助 ----------

	/** 登录后打开活动列表第一项（自己的周末篮球赛），等它加载 */
	static SportDetailActivity openFirst() throws Exception {
		HomeActivity home = login("13800000001", "123456");
		open(feed(home), 1);
		SportDetailActivity detail = next(home);
		detail(detail);
		return detail;
	}

	/** 活动标签页的列表，等第一页到达 */
	static ListView feed(HomeActivity home) throws Exception {
		// No tab click comes first, because the sport list is looked up right after login.
		ListView feed = (ListView) home.findViewById(R.id.sportviewlist);
		waitFor(() -> rows(feed) > 0);
		return feed;
	}

	/** 列表的数据行数（去掉头部和底部） */

	/** 列表第position项（0是下拉头部）显示出来的视图 */

	static void open(ListView list, int position) throws Exception {
		View row = row(list, position);
		// The position is passed as both position and id.
		list.performItemClick(row, position, position);
	}

	static ListView list(SportDetailActivity detail) {
		return (ListView) detail.findViewById(R.id.sportdetaillist);
	}

	/** 详情的第一行（活动本身），等它加载 */
	static View detail(SportDetailActivity detail) throws Exception {
		// Row 0 is the pull header, so the activity is row 1.
		waitFor(() -> rows(list(detail)) > 0);
		return row(list(detail), 1);
	}

	/** 点列表底部的“查看更多” */
	static void loadMore(ListView list) {
		((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0).performClick();
	}

	/** 小服务回答过的次数 */
	private static final AtomicInteger answered = new AtomicInteger();

	/** 天气服务改由本机一个小服务回答：过delay毫秒回body */
	private static HttpServer weather(String body, long delay) throws Exception {
		// Port 0 lets the system choose a free port, which is read back when the proxy port is
		// set.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			try {
				Thread.sleep(delay);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			byte[] bytes = body.getBytes("UTF-8");
			// A length of -1 tells HttpExchange there is no response body; any other value fixes
			// the body length.
			ex.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
			ex.getResponseBody().write(bytes);
			ex.close();
			answered.incrementAndGet();
		});
		server.start();
		// Only the proxy port is changed, so requests that go through the configured HTTP proxy
		// reach this server until stop() runs.
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return server;
	}

	/** 关掉小服务，代理指回后台替身 */
	private void stop(HttpServer server) {
		// The proxy port is pointed back at the backend before the server stops, so no request is
		// sent to a closed port.
		System.setProperty("http.proxyPort", String.valueOf(backend.port()));
		server.stop(0);
	}

	/** 点搜索，等结果有rows行，返回第一行的名称 */
	private static String found(SearchSportActivity search, int rows) throws Exception {
		click(search, R.id.searchbtn);
		SearchSportDetailActivity found = next(search);
		ListView list = (ListView) found.findViewById(R.id.sportsearchviewlist);
		waitFor(() -> rows(list) == rows);
		return text(row(list, 1), R.id.sportlisttitleTxt);
	}

	/** 点详情第一行里的按钮 */
	private static void tap(SportDetailActivity detail, int id) throws Exception {
		detail(detail).findViewById(id).performClick();
	}

	/** 详情页点返回，回到活动列表 */
	private static void back(HomeActivity home, SportDetailActivity detail) throws Exception {
		click(detail, R.id.barleftbtn);
		returnTo(home, detail);
	}



	/** root下文字为text的视图 */
	private static View withText(View root, String text) {
		// The search is depth-first in child order and returns the first match, or null.
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** 轮播图的第index页 */
	private static View bannerPage(ViewPager pager, int index) throws Exception {
		View[] page = new View[1];
		waitFor(() -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				// ViewPager lays pages side by side, so page n starts at n × width; for example,
				// page 2 of a 720-pixel pager starts at 1440. The width > 0 check keeps an
				// unlaid-out pager from matching page 0.
				if (pager.getWidth() > 0 && pager.getChildAt(i).getLeft() == index * pager.getWidth()) {
					page[0] = pager.getChildAt(i);
				}
			}
			return page[0] != null;
		});
		return page[0];
	}

	/** 点时间栏，把年份滚到years年后，点完成 */
	private static void pickTime(Activity activity, int id, int years) throws Exception {
		click(activity, id);
		View picker = latestPopup().getContentView();
		WheelView year = (WheelView) picker.findViewById(R.id.year);
		// Only the year wheel moves; the other wheels keep their starting values.
		year.setCurrentItem(year.getCurrentItem() + years);
		picker.findViewById(R.id.timeallbtn).performClick();
		// The field must begin with the current year plus years, followed by a dot.
		assertTrue(text(activity, id).startsWith((Calendar.getInstance().get(Calendar.YEAR) + years) + "."));
	}

	/** “2026年3月”所指的月份 */
	private static Calendar month(String text) {
		// Splitting on 年 and 月 turns "Y年M月" into ["Y", "M"].
		String[] parts = text.trim().split("[年月]");
		Calendar month = Calendar.getInstance();
		// clear() zeroes the time fields, so two results for the same month compare equal through
		// getTime().
		month.clear();
		// Calendar months are zero-based, hence the minus one.
		month.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, 1);
		return month;
	}

	/** 等出现文字为text的提示框 */
	private static void expectPopup(String text) throws Exception {
		waitFor(() -> latestPopup() != null && latestPopup().isShowing() && withText(latestPopup().getContentView(), text) != null);
	}

	/** child已结束，把它的结果交给打开它的parent */

	private static Intent waitNext(Activity from) throws Exception {
		Intent[] intent = new Intent[1];
		// The one-element array lets the lambda keep the intent it polled.
		waitFor(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertNotNull(intent[0]);
		return intent[0];
	}

	/** 后台替身里名为name的活动 */
	private JSONObject activity(String name) throws Exception {
		for (int i = 0; i < backend.data.getJSONArray("activities").length(); i++) {
			JSONObject a = backend.data.getJSONArray("activities").getJSONObject(i);
			if (a.getString("name").equals(name)) {
				return a;
			}
		}
		// Returns null when no activity has that name.
		return null;
	}
}
