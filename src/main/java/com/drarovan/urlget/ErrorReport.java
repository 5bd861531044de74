/*
 * Turns server error codes into user-facing messages in two ways: the constructor fills errorMap
 * with numeric codes read by the instance method getByMessage, while the static ErrorReportStr
 * maps letter-prefixed codes with a switch. Both return the input text unchanged when it is not a
 * known code.
 */
package com.drarovan.urlget;

import java.util.HashMap;

/**
 * 错误报告；
 * 解析字典
 */
public class ErrorReport {
	public HashMap<String, String> errorMap = new HashMap<String, String>();
	public ErrorReport() {
		errorMap.put("000", "用户名或者密码不正确");
		errorMap.put("001", "用户已经存在");
		errorMap.put("002", "用户已经注销登录");
		errorMap.put("100", "用户id错误");
		errorMap.put("101", "密码不正确");
		errorMap.put("102", "无法找到用户或用户不存在");
		errorMap.put("103", "用户无此权限");
		errorMap.put("190", "搜索失败");
		errorMap.put("191", "资料修改失败");
		errorMap.put("192", "订单添加失败");
		errorMap.put("998", "用户登录失效");
		errorMap.put("999", "服务器错误");
	}
	/**
	 * Unknown codes match no case and are returned as given, so "Z9" returns "Z9"; a null argument
	 * throws NullPointerException at the switch.
	 */
	public static String ErrorReportStr(String getStr){
		switch(getStr){
		 case "A01":
			 getStr="验证失败或无此权限";
		 break;
		 case "A02":
			 getStr="需要查询问题";
		 break;
		 case "A03":
			 getStr="需要验证信息";
		 break;
		 case "B01":
			 getStr="账号已经被注册";
		 break;
		 case "B02":
			 getStr="登录失败,用户名或密码错误";
		 break;
		 case "B03":
			 getStr="上传非法字段";
		 break;
		 case "B04":
			 getStr="此操作已经完成";
		 break;
		 case "B05":
			 getStr="超过最大值";
		 break;
		 case "C01":
			 getStr="无法找到数据";
		 break;
		 case "C02":
			 getStr="密码不正确";
		 break;
		 case "C03":
			 getStr="缺少必填数据";
		 break;
		 case "999":
			 getStr="服务器错误";
		 break;
		}
		return getStr;
	}
	
	/**
	 * The local map only holds the chosen message; its code entry is never returned. "101" returns
	 * the mapped text, while an unknown "abc" returns "abc" itself.
	 */
	public String getByMessage(String Message) {
		HashMap<String, String> er = new HashMap<String, String>();
		er.put("result", "failed");
		String mes = null;
		if (errorMap.get(Message) != null) {
			mes = errorMap.get(Message).toString();
		}
		if (mes != null) {
			er.put("code", Message);
			er.put("message", mes);
		} else {
			er.put("code", "999");
			er.put("message", Message);
		}
		return er.get("message");
	}
}
