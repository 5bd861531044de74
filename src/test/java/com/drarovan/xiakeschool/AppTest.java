package com.drarovan.xiakeschool;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import backend.Backend;

import com.drarovan.staticPackage.StaticData;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * 测试共用：启动后台替身，从启动页操作App，等待子线程的应答
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected Backend backend;
	/** 打开的页面和它的生命周期控制 */
	private static final Map<Activity, ActivityController<?>> controllers = new HashMap<Activity, ActivityController<?>>();

	@Before
	public void startBackend() throws Exception {
		backend = Backend.start();
		backend.reset();
		StaticData.hasxiawifi = false;
		controllers.clear();
	}

	/** 等条件成立，期间执行主线程收到的消息 */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("等待超时");
	}

	/** 打开一个页面 */
	protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		controllers.put(controller.get(), controller);
		return controller.get();
	}

	/** 请求在途时离开页面：后台替身被占住时做action并关掉页面，放开后等子线程的应答交到主线程 */
	protected void leave(Activity activity, Runnable action) throws Exception {
		synchronized (backend) {
			action.run();
			waitForHeldRequest();
			controllers.get(activity).pause().stop().destroy();
		}
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		looper.idle();
		for (int i = 0; i < 500 && looper.isIdle(); i++) {
			Thread.sleep(20);
		}
		looper.idle();
	}

	/** 后台替身被占住时点开页面又马上离开，放开后等子线程一步步交回的应答处理完 */
	protected void leaveOnOpen(Activity from, Runnable tap) throws Exception {
		synchronized (backend) {
			tap.run();
			Activity opened = next(from);
			waitForHeldRequest();
			controllers.get(opened).pause().stop().destroy();
		}
		settle();
	}

	/** 等子线程的请求到了后台替身，在等本线程占住的锁（请求已发出） */
	private static void waitForHeldRequest() throws Exception {
		ThreadMXBean threads = ManagementFactory.getThreadMXBean();
		for (int i = 0; i < 250; i++) {
			for (ThreadInfo info : threads.getThreadInfo(threads.getAllThreadIds())) {
				if (info != null && info.getLockOwnerId() == Thread.currentThread().getId()) {
					return;
				}
			}
			Thread.sleep(20);
		}
	}

	/** 执行主线程收到的消息，直到它安静一秒 */
	protected static void settle() throws Exception {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (int i = 0, quiet = 0; i < 500 && quiet < 50; i++) {
			quiet = looper.isIdle() ? quiet + 1 : 0;
			looper.idle();
			Thread.sleep(20);
		}
	}

	/** 等from打开下一个页面，并把它打开 */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from) throws Exception {
		final Intent[] intent = new Intent[1];
		waitFor(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
		return (T) open((Class<T>) Class.forName(intent[0].getComponent().getClassName()), intent[0]);
	}

	protected static LoginActivity launcher() {
		return open(LoginActivity.class, new Intent(Intent.ACTION_MAIN));
	}

	/** 从启动页用账号密码登录，返回登录后打开的页面 */
	protected static <T extends Activity> T login(String account, String password) throws Exception {
		LoginActivity login = launcher();
		type(login, R.id.loginuserTxt, account);
		type(login, R.id.loginpwdTxt, password);
		click(login, R.id.loginbtn);
		return next(login);
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static void type(View root, int id, String text) {
		((TextView) root.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** XListView的数据行数（去掉下拉头和加载更多） */
	protected static int rows(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - 2;
	}

	/** 滚到第position项，等它显示出来 */
	protected static View row(ListView list, int position) throws Exception {
		list.setSelection(position);
		waitFor(() -> !list.isLayoutRequested() && position >= list.getFirstVisiblePosition()
				&& position <= list.getLastVisiblePosition());
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** 滚回顶上，按住向下拉再松开 */
	protected static void pullDown(ListView list) throws Exception {
		top(list);
		drag(list, 100, 500);
	}

	/** 滚回顶上。列表重排时高为0的下拉头部会被挤掉，所以等到它排在第0项为止 */
	protected static void top(ListView list) throws Exception {
		waitFor(() -> {
			if (list.getFirstVisiblePosition() != 0) {
				list.setSelectionFromTop(1, list.getDividerHeight() + 1);
			}
			return !list.isLayoutRequested() && list.getFirstVisiblePosition() == 0;
		});
	}

	/** 之后打开的窗口处于触摸模式，列表的顶端才是下拉头部 */
	protected static void touchMode() {
		((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(true);
	}

	/** 手指在列表上按住，从from拖到to再松开 */
	protected static void drag(ListView list, int from, int to) {
		int step = from < to ? 50 : -50;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, from, 0));
		for (int y = from + step; y != to + step; y += step) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + Math.abs(y - from), MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + Math.abs(to - from), MotionEvent.ACTION_UP, 50, to, 0));
	}

	/** 由适配器新建的第position项 */
	protected static View item(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** 关掉的页面把结果交回上一页 */
	protected static void returnTo(Activity parent, Activity child) throws Exception {
		waitFor(child::isFinishing);
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** 点获取验证码：后台替身被占住时弹窗也立即出现（图片在子线程下载）；等图片验证码显示，返回弹窗 */
	protected PopupWindow picCode(Activity activity, int codebtn) throws Exception {
		synchronized (backend) {
			click(activity, codebtn);
		}
		PopupWindow window = latestPopup();
		ImageView codepic = (ImageView) window.getContentView().findViewById(R.id.codepic);
		waitFor(() -> codepic.getDrawable() != null);
		return window;
	}

	/** 等弹出提示框，返回它的文字 */
	protected static String popup() throws Exception {
		waitFor(() -> latestPopup() != null && latestPopup().isShowing());
		PopupWindow window = latestPopup();
		TextView text = (TextView) window.getContentView().findViewById(R.id.poppayTxt);
		assertNotNull(text);
		return text.getText().toString();
	}

	protected static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** 等出现一条Toast，返回它的文字 */
	protected static String toast() throws Exception {
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}
}
