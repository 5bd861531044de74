/*
 * Sends GET or POST requests with HttpURLConnection and keeps the response body for the caller.
 * Every public call goes through request: a null JSON body means GET, anything else is sent as a
 * UTF-8 JSON POST. The body is stored in input and read with getInput after the call returns
 * "success". The session cookie is read from, and stored to, the JSESSIONID preference, and the
 * two boolean flags decide whether it is sent, saved or neither. Any failure sets wrongstr for
 * display and rethrows, so callers must catch.
 */
package com.drarovan.urlget;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 网络请求
 * 路径都相对于UrlVO.Host_Url；会话cookie存在pref“JSESSIONID”中，
 * 带send的方法发送它，postCookiesData换成服务器返回的新cookie
 */
public class UrLClient {
	/**
	 * A user-facing message that is set only when a request throws.
	 */
	public String wrongstr = "";
	/**
	 * The body of the most recent response. It is shared by all calls on this instance, so each
	 * request overwrites it.
	 */
	private String input;

	/**
	 * 返回的数据
	 */
	public String getInput() {
		return input;
	}

	/**
	 * GET，带会话cookie
	 */
	public String getSendCookiesData(String path, Context context) throws Exception {
		return request(UrlVO.Host_Url + path, null, context, true, false);
	}

	/**
	 * POST JSON，带会话cookie
	 */
	public String postsendCookiesData(String path, JSONObject obj, Context context) throws Exception {
		return request(UrlVO.Host_Url + path, obj, context, true, false);
	}

	/**
	 * POST JSON，保存服务器返回的会话cookie（登录类请求）
	 */
	public String postCookiesData(String path, JSONObject obj, Context context) throws Exception {
		return request(UrlVO.Host_Url + path, obj, context, false, true);
	}

	/**
	 * 当前用户所在城市今天的天气
	 */
	public String getweather(Context context) throws Exception {
		String city = UrlVO.getShareData("city", context);
		// The city name is percent-encoded here, so encode later finds only ASCII and leaves the
		// URL unchanged.
		return request("http://apis.baidu.com/apistore/weatherservice/cityname?cityname="
				+ URLEncoder.encode(city, "UTF-8"), null, context, false, false);
	}

	private String request(String url, JSONObject obj, Context context,
			boolean sendcookie, boolean savecookie) throws Exception {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(encode(url)).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(15000);
			String cookie = UrlVO.getShareData("JSESSIONID", context);
			// A stored value of "false" or an empty string is treated as having no cookie, so no
			// Cookie header is sent.
			if (sendcookie && !cookie.equals("false") && !cookie.equals("")) {
				conn.setRequestProperty("Cookie", cookie);
			}
			if (obj != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(obj.toString().getBytes("UTF-8"));
				out.close();
			}
			// "success" is returned for any response that arrives, including status 400 and above;
			// in that case the error body is stored in input.
			int code = conn.getResponseCode();
			// getErrorStream can return null when there is no body, and the loop's null check then
			// leaves input as an empty string.
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while (in != null && (len = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, len);
			}
			input = bytes.toString("UTF-8");
			String setcookie = conn.getHeaderField("Set-Cookie");
			// The whole Set-Cookie header value is stored as it is and sent back later as the
			// Cookie header.
			if (savecookie && setcookie != null) {
				UrlVO.saveShareData("JSESSIONID", setcookie, context);
			}
			conn.disconnect();
			return "success";
		} catch (Exception e) {
			wrongstr = "网络连接失败，请稍后重试";
			throw e;
		}
	}

	/**
	 * 查询参数里的中文和空格按UTF-8编码，其余字符原样保留
	 */
	private static String encode(String url) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			// The check covers the whole URL, not just the query; ASCII characters other than
			// space, including "+", are copied unchanged.
			if (c > 127 || c == ' ') {
				// A surrogate pair is encoded as one character, so characters outside the Basic
				// Multilingual Plane become their full UTF-8 bytes.
				int end = Character.isHighSurrogate(c) ? i + 2 : i + 1;
				// URLEncoder turns a space into "+", which is rewritten so "a b" becomes "a%20b".
				sb.append(URLEncoder.encode(url.substring(i, end), "UTF-8").replace("+", "%20"));
				i = end - 1;
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
