/*
 * Holds one feed post as plain mutable fields: text, date, like count, location, author and image
 * URLs, all kept as strings. The image, like and reply lists start out empty with each object.
 * Likes and replies have getters but no setters, so callers fill them by adding to the returned
 * lists. isopen is a display flag that starts as false.
 */
package com.drarovan.staticPackage;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 虾圈的一条动态；点赞和回复列表由XiaCricleFragment填入
 */
public class XiaCircleVO {
	private String type;
	private String content;
	private String date;
	private String id;
	/**
	 * The like count is stored as text, so parse it before doing any arithmetic on it.
	 */
	private String goodnum;
	private String location;
	private String userid;
	private String username;
	private String userimg;
	private ArrayList<String> imagearr = new ArrayList<String>();
	/**
	 * Each like or reply is a key-value map whose keys are chosen by the code that fills the list,
	 * not by this class.
	 */
	private ArrayList<HashMap<String, Object>> goodarr = new ArrayList<HashMap<String, Object>>();
	private ArrayList<HashMap<String, Object>> wordarr = new ArrayList<HashMap<String, Object>>();
	private boolean isopen;// 回复列表是否展开

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getGoodnum() {
		return goodnum;
	}

	public void setGoodnum(String goodnum) {
		this.goodnum = goodnum;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUserimg() {
		return userimg;
	}

	public void setUserimg(String userimg) {
		this.userimg = userimg;
	}

	public ArrayList<String> getImagearr() {
		return imagearr;
	}

	public void setImagearr(ArrayList<String> imagearr) {
		this.imagearr = imagearr;
	}

	public ArrayList<HashMap<String, Object>> getGoodarr() {
		return goodarr;
	}

	public ArrayList<HashMap<String, Object>> getWordarr() {
		return wordarr;
	}

	public boolean isopen() {
		return isopen;
	}

	public void setIsopen(boolean isopen) {
		this.isopen = isopen;
	}
}
