package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

/**
 * 替身：极光推送SDK（它的服务连不上，发布的版本需要自己的服务器和本地库）。
 * 只保存推送的停止/恢复状态和设置的别名。
 */
public class JPushInterface {
	private static boolean stopped;
	private static String alias;

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	/**
	 * Only the alias is kept here and the tags are ignored, unlike JPush, which registers both.
	 */
	public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
		JPushInterface.alias = alias;
	}

	public static boolean isPushStopped(Context context) {
		return stopped;
	}

	public static void stopPush(Context context) {
		stopped = true;
	}

	public static void resumePush(Context context) {
		stopped = false;
	}
}
