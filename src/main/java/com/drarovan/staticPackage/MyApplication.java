/*
 * Performs process-wide startup: it configures Universal Image Loader, initialises Fresco and
 * JPush, and publishes the instance through static fields. A lifecycle callback drops each
 * activity from the tracked list when it is destroyed, and exit() finishes whatever remains before
 * ending the process. The chat SDK is initialised only when the current process name equals the
 * app package, because onCreate runs once per process; everything before that check runs in every
 * process. Login name and password are delegated to the shared DemoHXSDKHelper.
 */
package com.drarovan.staticPackage;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.drarovan.chatpackage.DemoHXSDKHelper;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MyApplication extends Application {

	/**
	 * Set in onCreate and null until then, so static helpers such as myshowdialog must not run
	 * earlier.
	 */
	public static Context applicationContext;

	public static String currentUserNick = "";
	/**
	 * Created at class load in every process, but onInit is called only in the main process.
	 */
	public static DemoHXSDKHelper hxSDKHelper = new DemoHXSDKHelper();
	private static MyApplication instance;
	private MyApplication appContext;
	public final String PREF_USERNAME = "username";

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "[ExampleApplication] onCreate");
		// Bitmaps kept in memory or on disc are capped at 230×400, and disc copies are JPEG at
		// quality 40. Up to 10 loads run at once at priority NORM_PRIORITY-2 (3), and the most
		// recently queued request is served first (LIFO).
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				// 可以通过自己的内存缓存实现
				.memoryCacheExtraOptions(230, 400)
				.discCacheExtraOptions(230, 400, Bitmap.CompressFormat.JPEG, 40, null)
				.threadPoolSize(10)
				// 线程池内加载的数量
				.threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
				.memoryCache(new WeakMemoryCache()).discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config);
		Fresco.initialize(getApplicationContext());
		JPushInterface.setDebugMode(true); // 设置开启日志,发布时请关闭日志
		JPushInterface.init(this); // 初始化 JPush
		applicationContext = this;
		instance = this;
		appContext = this;
		// 页面销毁时从页面列表里去掉，不再被Application引用
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityDestroyed(Activity activity) {
				allactivity.remove(activity);
			}
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
			public void onActivityStarted(Activity activity) {}
			public void onActivityResumed(Activity activity) {}
			public void onActivityPaused(Activity activity) {}
			public void onActivityStopped(Activity activity) {}
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
		});

		// 环信初始化
		int pid = android.os.Process.myPid();
		// A null name, or any name other than the package, means a secondary process. The method
		// then returns before the chat SDK is touched, so the SDK is set up once.
		String processAppName = getAppName(pid);
		// 如果app启用了远程的service，此application:onCreate会被调用2次
		// 为了防止环信SDK被初始化2次，加此判断会保证SDK被初始化1次
		// 默认的app会在以包名为默认的process name下运行，如果查到的process name不是app的process
		// name就立即返回
		if (processAppName == null || !processAppName.equalsIgnoreCase("com.drarovan.xiakeschool")) {
			// 则此application::onCreate 是被service 调用的，直接返回
			 Log.e(TAG, "enter the service process!");
			return;
		}
		hxSDKHelper.onInit(applicationContext);
		// 初始化环信SDK
		EMChat.getInstance().init(applicationContext);
		// 获取到EMChatOptions对象
		EMChatManager.getInstance().getChatOptions().setUseRoster(true);
		EMChat.getInstance().setDebugMode(true);// 在做打包混淆时，要关闭debug模式，避免消耗不必要的资源

	}

	/**
	 * Returns the name of the running process whose pid matches, or null when none matches.
	 */
	private String getAppName(int pID) {
		String processName = null;
		ActivityManager am = (ActivityManager) this
				.getSystemService(ACTIVITY_SERVICE);
		List l = am.getRunningAppProcesses();
		Iterator i = l.iterator();
		PackageManager pm = this.getPackageManager();
		while (i.hasNext()) {
			ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i
					.next());
			try {
				if (info.pid == pID) {
					// The label is discarded; the call acts as a gate. If getApplicationInfo
					// throws for info.processName, the catch below swallows it, that entry is
					// skipped and the method can return null.
					pm.getApplicationLabel(pm
							.getApplicationInfo(info.processName,
									PackageManager.GET_META_DATA));
					processName = info.processName;
					return processName;
				}
			} catch (Exception e) {
			}
		}
		return processName;
	}

	public static MyApplication getInstance() {

		return instance;
	}

	/**
	 * 获取当前登陆用户名
	 * 
	 * @return
	 */
	public String getUserName() {
		return hxSDKHelper.getHXId();
	}

	/**
	 * 获取密码
	 * 
	 * @return
	 */
	public String getPassword() {
		return hxSDKHelper.getPassword();
	}

	/**
	 * 设置用户名
	 * 
	 * @param username
	 */
	public void setUserName(String username) {
		hxSDKHelper.setHXId(username);
	}

	/**
	 * 设置密码 下面的实例代码 只是demo，实际的应用中需要加password 加密后存入 preference 环信sdk
	 * 内部的自动登录需要的密码，已经加密存储了
	 * 
	 * @param pwd
	 */
	public void setPassword(String pwd) {
		hxSDKHelper.setPassword(pwd);
	}

	/**
	 * 退出登录,清空数据
	 */
	public void logout(boolean isGCM, final EMCallBack emCallBack) {
		// 先调用sdk logout，在清理app中自己的数据
		hxSDKHelper.logout(isGCM, emCallBack);

	}

	/**
	 * Built on the application context, which has no activity window, so the dialog is given the
	 * system-alert window type; showing it needs the system-alert-window permission.
	 */
	public static void myshowdialog(String str) {

		AlertDialog.Builder builder = new AlertDialog.Builder(
				applicationContext);
		builder.setTitle("Result");
		builder.setMessage(str);// str 为要显示在dialog中的内容
		builder.setPositiveButton("OK", null);
		AlertDialog dia = builder.create();
		dia.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dia.setCanceledOnTouchOutside(true);
		dia.show();
	}

	/**
	 * Holds the added activities until exit; an activity is removed when it is destroyed.
	 */
	private ArrayList<Activity> allactivity = new ArrayList<Activity>();

	/**
	 * Only activities passed here are tracked and later finished by exit(); each is removed again
	 * when destroyed.
	 */
	public void addActivity(Activity activity) {
		allactivity.add(activity);
	}

	/**
	 * Finishes every tracked activity, skipping nulls, then ends the process with System.exit(0),
	 * so nothing after this call runs.
	 */
	public void exit() {
		for (Activity activity : allactivity) {
			if (activity != null) {

				activity.finish();
			}
		}

		System.exit(0);
	}

	private static final String TAG = "JPush";
}
