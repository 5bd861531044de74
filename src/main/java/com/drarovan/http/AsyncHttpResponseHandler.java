package com.drarovan.http;

import org.apache.http.Header;

/**
 * 异步请求的回调，都在主线程调用
 */
public class AsyncHttpResponseHandler {

	/**
	 * 2xx应答
	 */
	public void onSuccess(String content) {
	}

	/**
	 * 非2xx应答或请求出错（出错时statusCode为0）
	 */
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
	}
}
