/*
 * Plain holder for one sortable list entry: name, id, image address, phone, the sort letter used
 * for grouping and ordering, a three-state selection value and two flags. shenid has only a
 * setter.
 */
package com.drarovan.staticPackage;

/**
 * 按拼音首字母排序的列表项（好友、城市、学校）
 */
public class SortModel {
	/**
	 * PinyinComparator orders entries with the same sort letter by this name's pinyin.
	 */
	private String name;
	private String id;
	private String imgurl;
	private String phone;
	private String shenid;
	/**
	 * CityAdapter compares only its first character, uppercased.
	 */
	private String sortLetters;// 拼音首字母
	private int isdelete;// 0未选 1选中 2已有成员
	private boolean istop;
	private boolean isshare;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setShenid(String shenid) {
		this.shenid = shenid;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public int getIsdelete() {
		return isdelete;
	}

	public void setIsdelete(int isdelete) {
		this.isdelete = isdelete;
	}

	public boolean istop() {
		return istop;
	}

	public void setIstop(boolean istop) {
		this.istop = istop;
	}

	public boolean isshare() {
		return isshare;
	}

	public void setIsshare(boolean isshare) {
		this.isshare = isshare;
	}
}
