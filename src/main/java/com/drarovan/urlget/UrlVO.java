/*
 * Holds the server host, endpoint paths, and helpers that read, write and remove string values in
 * the private preferences file named by SHARED_MAIN, plus a network check. The endpoint fields are
 * public, non-final statics, so any code can reassign them at run time. Every preference helper
 * reopens the same file and overwrites the shared static mShared before using it, so no state
 * carries over between calls. isNetworkConnected reports false for a null context or when no
 * active network exists.
 */
package com.drarovan.urlget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * url地址存储
 */
@SuppressLint({ "WorldReadableFiles", "WorldWriteableFiles" })
public class UrlVO {
	public static final String DATA_URL = "/data/test/";
	public static final String KEY_NAME = "name";
	public static final String KEY_NUMBER = "number";
	// Name of the preferences file opened by all three preference helpers.
	public static final String SHARED_MAIN = "main";
	public static final String SHARED_MAIN_XML = "test.xml";
	// The system property is read once, when the class is initialized; setting it later changes
	// nothing unless Host_Url is reassigned. Without the property the default is used.
	public static String Host_Url = System.getProperty("xiake.host", "http://203.0.113.2/");//服务器，系统属性xiake.host可指向别的地址
	// Starts empty; nothing in this class assigns it.
	public static String JSESSIONID = "";

	// Endpoint paths have no leading slash and are grouped by their first segment, such as users,
	// activity, collect or word.
	public static String gettoken_Url = "users/requestAuCode";// 获取验证码
	public static String checktoken_Url = "users/checkAuCode";// 验证验证码
	public static String register_Url = "users/regist";// 注册
	public static String login_Url = "users/login";// 密码登陆

	public static String getpersondata_Url = "users/getuserInfo";// 获取个人资料
	public static String uploadphoto_Url = "users/uploadPhoto";// 上传头像
	public static String completeinfo_Url = "users/updateUserInfo";// 完善资料
	public static String getphotoimg_Url = "users/readPhoto";// 获取头像列表
	public static String logout_Url = "users/logout";// 注销登录
	public static String editpwd_Url = "users/updatePassword";// 修改密码

	public static String searchsport_Url = "activity/search";// 搜索项目
	public static String getimg_Url = "file/get";// 图片下载
	public static String uploadimg_Url = "file/upload";// 图片上传
	public static String createsport_Url = "activity/create";// 创建项目
	public static String sportdetail_Url = "activity/getDetail";// 获取项目详情
	public static String collect_Url = "collect/create";// 收藏
	public static String collectcancel_Url = "collect/remove";// 取消收藏
	public static String collectlist_Url = "collect/getList";// 获取收藏列表

	public static String sportthinkgood_Url = "activity/thinkGood";// 活动点赞
	public static String sportthinkgoodcancel_Url = "activity/removeThinkGood";// 取消赞

	public static String attendsport_Url = "activity/applyForJoin";// 参加
	public static String outsport_Url = "activity/exit";// 退出

	public static String getmycreatsport_Url = "activity/getPersonActivity";//获取个人活动列表
	public static String getmyjoinsport_Url = "activity/getPersonJoin";//获取个人参与活动列表
	public static String changesport_Url = "activity/changeStatus";//修改状态

	public static String getnoticelist_Url = "notice/getList";//获取公告列表
	public static String getnoticedetail_Url = "notice/getDetail";//获取公告详情

	public static String getmoretalk_Url = "word/get";//获取留言
	public static String createtalk_Url = "word/create";//留言
	public static String getreply_Url = "word/getReply";//获取回复
	public static String sendreply_Url = "word/createReply";//发送回复

	public static String getperson_Url = "person/getPersonInfo";//获取个人用户信息

	public static String noticegood_Url = "notice/thinkGood";//公告点赞
	public static String noticegoodcancel_Url = "notice/removeThinkGood";//公告取消点赞

	public static String xiacircle_Url = "tip/getList";//获取虾圈列表
	public static String xiadetail_Url = "tip/getDetail";//获取虾圈详情

	public static String xiagood_Url = "tip/thinkGood";//虾圈点赞
	public static String xiagoodcancel_Url = "tip/removeThinkGood";//虾圈取消点赞

	public static String editsport_Url = "activity/updateActivityInfo";//修改活动

	public static String createcircle_Url = "tip/create";//发虾圈

	public static String getunreadreply_Url = "word/getUnReadList";//获取活动是否有未读回复
	public static String getunreadmessage_Url = "check/get";//获取是否有模板
	public static String createshenhe_Url = "check/create";//创建申请
	public static String shenhe_Url = "check/submit";//申请

	public static String getpersonlist_Url = "person/getPhotoAndNickName";//获取亲友列表
	public static String deletefriend_Url = "person/removeFriend";//删除朋友
	public static String addfriend_Url = "person/addFriend";//添加朋友
	public static String searchfriend_Url = "person/search";//查找朋友
	// The only endpoint here with a single segment and no slash.
	public static String banner_Url = "lunbotu";//APP主界面轮播图
	public static String suggest_Url="suggestion/send";//意见反馈
	public static String isread_Url="word/hasRead";//是否已读消息
	public static String city_Url="school/getAllCity";//获取全国城市
	public static String school_Url="school/getAllSchool";//获取学校列表
	public static String ruijielogin_Url="ruijie/login";//登录锐捷认证网络
	public static String ruijielogout_Url="ruijie/logout";//注销锐捷认证网络
	public static String forget_Url="users/forget";//忘记密码
	public static String editgroup_Url = "activity/changeHuanXinSubscribe";//设置群消息
	
	
	// Reassigned by every helper before use, so it only holds the most recently opened preferences
	// object.
	private static SharedPreferences mShared = null;

	/**
	 * saveShareData(保存文件)
	 * 
	 * @param keyname
	 * @param key
	 * @param context
	 */
	public static void saveShareData(String keyname, String key,
			Context context) {
		// MODE_PRIVATE limits the file to this app; commit writes synchronously, so the value is
		// stored before the method returns, and its boolean result is ignored.
		mShared = context.getSharedPreferences(SHARED_MAIN, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mShared.edit();
		editor.putString(keyname, key);
		editor.commit();
	}

	/**
	 * getShareData(读取保存文件)
	 * 
	 * @param keyname
	 * @param context
	 * @return String
	 */
	public static String getShareData(String keyname, Context context) {
		mShared = context.getSharedPreferences(SHARED_MAIN, Context.MODE_PRIVATE);
		// A missing key yields the string "false", so callers cannot tell an absent key from a
		// stored value of "false".
		String name = mShared.getString(keyname, "false");
		Log.i("UrlVO", "name:" + name);
		return name;
	}

	/**
	 * clearShareData(清除保存文件数据)
	 * 
	 * @param keyname
	 * @param context
	 */
	public static void clearShareData(String keyname,
			Context context) {
		mShared = context.getSharedPreferences(SHARED_MAIN, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mShared.edit();
		// Removing a key that does not exist leaves the file unchanged; commit still runs.
		editor.remove(keyname);
		editor.commit();
	}

	/**
	 * isNetworkConnected(检测网络)
	 * 
	 * @param context
	 * @return boolean
	 */
	public static boolean isNetworkConnected(Context context) {
		// A null context skips the lookup and falls through to false.
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			// getActiveNetworkInfo returns null when there is no active network, which also gives
			// false; otherwise the result is isAvailable.
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}
}
