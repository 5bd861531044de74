/*
 * Parses JSON response text with org.json into lists, maps, strings and model objects (SortModel,
 * XiaCircleVO). Most methods parse the text, walk one JSON array, and append one entry per element
 * to a list the caller passes in, then return that same list. The array is either the top-level
 * value or the one under a named key. Repeated calls therefore add to the same list. A
 * JSONException while parsing is printed and swallowed, so the list keeps whatever was appended
 * before the failure. Many loops also guard each field on its own and fall back to "" or "0". The
 * stock-data methods pass numeric text through StaticData.isempty and then setdanwei or
 * setwandanwei, which choose a 万 or 亿 suffix by magnitude; the class has no fields, so calls share
 * no state and need no order.
 */
package com.drarovan.urlget;

import com.drarovan.staticPackage.SortModel;
import com.drarovan.staticPackage.StaticData;
import com.drarovan.staticPackage.XiaCircleVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Json {
	
	/**
	 * 返回Json对象中所有的键名
	 * 
	 * @param webContent
	 * @return
	 */
	public ArrayList<String> getJSONList(String webContent) {
		
		
		// The list starts empty, so a JSON object with no keys yields an empty list; text that
		// does not parse as an object makes the catch replace it with null, so callers must check
		// for null.
		ArrayList<String> dataArr = new ArrayList<String>();
		try {
			// The JSONObject constructor throws JSONException when the text is not a JSON object,
			// for example the array text "[1]", and control jumps to the catch.
			JSONObject jsonObject = new JSONObject(webContent);
			// 返回所有的健值
			Iterator<?> it = jsonObject.keys();
			// 遍历这些键值
			while (it.hasNext()) {
				String objname = it.next().toString();
				jsonObject.getString(objname);
				dataArr.add(objname);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Any JSONException discards the keys gathered so far, including one thrown while
			// reading a value inside the loop; the caller gets null, not a partial list.
			dataArr = null;
		}
		return dataArr;
	}
	
	
	public ArrayList<String> getvalueJSONList(String webContent) {
		
		
		// Like getJSONList, a parse failure returns null here, unlike the list-filling methods
		// below, which return the list they were given.
		ArrayList<String> dateArr = new ArrayList<String>();
		try {
			JSONObject jsonObject = new JSONObject(webContent);
			// 返回所有的健值
			Iterator<String> it = jsonObject.keys();
			// 遍历这些键值
			while (it.hasNext()) {
				String objname = it.next().toString();
				
				// Each value is read as text through getString in the iterator's order; a read
				// failure ends the whole method with null.
				String objvalue = jsonObject.getString(objname);
				
				dateArr.add(objvalue);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			dateArr = null;
		}
		return dateArr;
	}
	
	/**
	 * 单解析key数组的值
	 * 
	 * @param webContent
	 * @param key
	 * @return
	 */
	public String[] getJSON(String webContent, String[] key) {
		
		int size = key.length;
		// The result has one slot per key, in the same order as key; an empty key array gives an
		// empty result, but webContent is still parsed.
		String[] s = new String[size];
		try {
			JSONObject jsonObject = new JSONObject(webContent);
			for (int j = 0; j < size; j++) {
				
				// A missing key throws and ends the loop, so later slots stay null; with keys
				// {"a","b","c"} and "b" absent, the result is {value of a, null, null}.
				s[j] = jsonObject.getString(key[j]);// 把JsonObject中key[j]字段的值赋值给s[j]
				
			}
			
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		return s;
	}
	
	
	/**
	 * Reads a top-level JSON array and builds one map per element, holding exactly the requested
	 * keys as string values.
	 */
	public ArrayList<HashMap<String, Object>> getnotitleJSONArray(
			ArrayList<HashMap<String, Object>> list, String webContent,
			String[] key) {
		
		try {
			
			JSONArray jsonObject = new JSONArray(webContent);
			
			for (int i = 0; i < jsonObject.length(); i++) {
				
				// The cast expects each element to be an object; only JSONException is caught
				// around the loop, so a non-object element raises ClassCastException to the
				// caller.
				JSONObject jsonObject2 = (JSONObject) jsonObject.opt(i);
				
				HashMap<String, Object> map = new HashMap<String, Object>();
				for (int j = 0; j < key.length; j++) {
					try {
						
						// Each key is guarded on its own, so a missing key becomes "" and the
						// element's other keys are still read; with keys {"a","b"} and element
						// {"a":"x"}, the map is {a="x", b=""}.
						map.put(key[j], jsonObject2.getString(key[j]));
					} catch (Exception e) {
						map.put(key[j], "");
					}
					
				}
			
				// The map goes into the caller's list in place; the returned reference is that
				// same list.
				list.add(map);
				
			}
			
		} catch (JSONException e) {
			
			e.printStackTrace();
			
		}
		
		return list;
		
	}
	
	/**
	 * sortmodel用
	 * 
	 * @param list
	 * @param webContent
	 * @return
	 */
	public ArrayList<SortModel> getsortshenJSONArray(
			ArrayList<SortModel> list, String webContent) {
		
		try {
			
			// Every element must carry user__name, user, user__img and id; no field has its own
			// guard here.
			JSONArray jsonObject = new JSONArray(webContent);
			
			for (int i = 0; i < jsonObject.length(); i++) {
				
				JSONObject jsonObject2 = (JSONObject) jsonObject.opt(i);
				
				SortModel map = new SortModel();
				
				// A missing field throws JSONException, which the outer catch handles, ending the
				// loop; if elements 0 and 1 are complete and element 2 lacks user__img, the list
				// gains two models and element 2 is dropped.
				map.setName(jsonObject2.getString("user__name"));
				map.setId(jsonObject2.getString("user"));
				map.setImgurl(jsonObject2.getString("user__img"));
				map.setShenid(jsonObject2.getString("id"));
				// This shape supplies no phone, so every model built here gets "".
				map.setPhone("");
				
				list.add(map);
				
			}
			
		} catch (JSONException e) {
			
			e.printStackTrace();
			
		}
		
		return list;
		
	}
	
	/**
	 * sortmodel用
	 * 
	 * @param list
	 * @param webContent
	 * @return
	 */
	public ArrayList<SortModel> getsortJSONArray(
			ArrayList<SortModel> list, String webContent) {
		
		try {
			
			// Same all-or-stop behaviour as getsortshenJSONArray, but here name, id, img and phone
			// are required and Shenid is never set.
			JSONArray jsonObject = new JSONArray(webContent);
			
			for (int i = 0; i < jsonObject.length(); i++) {
				
				JSONObject jsonObject2 = (JSONObject) jsonObject.opt(i);
				
				SortModel map = new SortModel();
				
				map.setName(jsonObject2.getString("name"));
				map.setId(jsonObject2.getString("id"));
				map.setImgurl(jsonObject2.getString("img"));
				map.setPhone(jsonObject2.getString("phone"));
				
				list.add(map);
				
			}
			
		} catch (JSONException e) {
			
			e.printStackTrace();
			
		}
		
		return list;
		
	}
	
	/**
	 * sortmodel用-friend
	 * 
	 * @param list
	 * @param webContent
	 * @return
	 */
	public ArrayList<SortModel> getsortfriendJSONArray(
			ArrayList<SortModel> list, String webContent) {
		
		try {
			
			JSONArray jsonObject = new JSONArray(webContent);
			
			for (int i = 0; i < jsonObject.length(); i++) {
				
				JSONObject jsonObject2 = (JSONObject) jsonObject.opt(i);
				
				SortModel map = new SortModel();
				// Each field has its own try, so a missing field becomes "" instead of dropping
				// the element; phone and Shenid are not set by this method.
				try {
					map.setName(jsonObject2.getString("nickname"));
					
				} catch (Exception e) {
					map.setName("");
				}
				try {
					
					map.setId(jsonObject2.getString("_id"));
				} catch (Exception e) {
					map.setId("");
				}
				try {
					
					map.setImgurl(jsonObject2.getString("_filefk"));
				} catch (Exception e) {
					map.setImgurl("");
				}
				
				list.add(map);
				
			}
			
		} catch (JSONException e) {
			
			e.printStackTrace();
			
		}
		
		return list;
		
	}
	
	/**
	 * Builds models holding only a name and an _id, each falling back to "" when absent.
	 */
	public ArrayList<SortModel> getSchoolArray(
			ArrayList<SortModel> list, String webContent) {
		
		try {
			
			JSONArray jsonObject = new JSONArray(webContent);
			
			
			
			for (int i = 0; i < jsonObject.length(); i++) {
				
				JSONObject jsonObject2 = (JSONObject) jsonObject.opt(i);
				
				SortModel map = new SortModel();
				try {
					map.setName(jsonObject2.getString("name"));
					
				} catch (Exception e) {
					map.setName("");
				}
				try {
					map.setId(jsonObject2.getString("_id"));
					
				} catch (Exception e) {
					map.setId("");
				}
				
				list.add(map);
				
			}
			
		} catch (JSONException e) {
			
			e.printStackTrace();
			
		}
		
		return list;
		
	}
	
	public ArrayList<SortModel> getCityArray(
			ArrayList<SortModel> list, String webContent) {
		
		try {
			
			JSONArray jsonObject = new JSONArray(webContent);
			
			for (int i = 0; i < jsonObject.length(); i++) {
				
				SortModel map = new SortModel();
				try {
					// Elements here are plain values, not objects; opt(i).toString() stores each
					// element's text as the model name, and nothing else is set.
					map.setName(jsonObject.opt(i).toString());
					
				} catch (Exception e) {
					map.setName("");
				}
				
				list.add(map);
				
			}
			
		} catch (JSONException e) {
			
			e.printStackTrace();
			
		}
		
		return list;
		
	}

	/**
	 * 获取返回值
	 * 
	 * @param response
	 * @param tag
	 * @return
	 */
	public String getReturnValue(String response, String tag) {
		// value stays null when the tag is absent, holds JSON null, or the response fails to
		// parse; the check below turns that into "", so this method never returns null.
		String value = null; // 定义一个字符串
		try {
			JSONObject jsonObject = new JSONObject(response);
			// isNull is true both for a missing key and for an explicit JSON null, so both cases
			// end up as "".
			if (!jsonObject.isNull(tag)) { // 判断节点字段值是否为空
				value = jsonObject.getString(tag); // 解析成功
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if (value == null) {
			value = "";
		}
		return value;
	}
	
	/**
	 * 获取返回值为int 
	 * 
	 * @param response
	 * @param tag
	 * @return
	 */
	public int getReturnInt(String response, String tag) {
		// 0 is returned for an absent or null tag, a value that cannot be read as a number, or an
		// unparsable response, so callers cannot tell a stored 0 from a failure.
		int value = 0;
		try {
			JSONObject jsonObject = new JSONObject(response);
			if (!jsonObject.isNull(tag)) { // 判断节点字段值是否为空
				// getInt also accepts numeric text and truncates fractions, so "12" and 12.7 both
				// give 12.
				value = jsonObject.getInt(tag); // 解析成功
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return value;
	}
	
	/**
	 * 解析jsonName数组, 每个key的值只保留数字字符
	 * 
	 * @param list
	 * @param webContent
	 * @param key
	 * @param jsonName
	 * @return
	 */
	public ArrayList<HashMap<String, Object>> getGubenArray(
			ArrayList<HashMap<String, Object>> list, String webContent,
			String[] key, String jsonName) {
		
		try {
			JSONObject jo = new JSONObject(webContent);
			// getJSONArray throws when jsonName is missing or is not an array; the catch then
			// returns the list unchanged.
			JSONArray jsonObject = jo.getJSONArray(jsonName);
			for (int i = 0; i < jsonObject.length(); i++) {
				
				JSONObject jsonObject2 = (JSONObject) jsonObject.opt(i);
				
				HashMap<String, Object> map = new HashMap<String, Object>();
				for (int j = 0; j < key.length; j++) {
					try {
						
						// The value is trimmed and reduced to its digit characters; " 1,234.5 "
						// becomes "12345", so decimal points and signs are lost, and a missing key
						// gives "".
						String d = jsonObject2.getString(key[j]).toString()
								.trim();
						d = getdigits(d);
						map.put(key[j], d);
					} catch (Exception e) {
						map.put(key[j], "");
					}
					
				}
				
				list.add(map);
				
			}
			
		} catch (JSONException e) {
			
			e.printStackTrace();
			
		}
		
		return list;
		
	}
	
	// 取字符串中的数字字符
	private String getdigits(String str) {
		
		String digits = "";
		// A null or empty input returns "" at once instead of scanning.
		if (str == null || "".equals(str)) {
			return digits;
		}
		for (int i = 0; i < str.length(); i++) {
			// 48 to 57 are the ASCII codes of '0' to '9', so only those characters are kept;
			// "-3.5%" becomes "35".
			if (str.charAt(i) >= 48 && str.charAt(i) <= 57) {
				digits += str.charAt(i);
			}
		}
		return digits;
	}
	
	/**
	 * CLASSNAME is stored as text, the two amounts go through setwandanwei as counts of ten
	 * thousand, and the two ratios go through setdanwei. Every field here falls back to "", while
	 * the similar methods below mostly fall back to "0".
	 */
	public ArrayList<HashMap<String, Object>> getzhuyingtitle(
			ArrayList<HashMap<String, Object>> list, String webContent,
			String jsonName) {
		
		try {
			JSONObject jo = new JSONObject(webContent);
			JSONArray jsonObject = jo.getJSONArray(jsonName);
			for (int i = 0; i < jsonObject.length(); i++) {
				
				JSONObject jsonObject2 = (JSONObject) jsonObject.opt(i);
				
				HashMap<String, Object> map = new HashMap<String, Object>();
				try {
					// Whatever StaticData.isempty returns for the raw text is stored without
					// further formatting.
					map.put("CLASSNAME",
							StaticData.isempty(jsonObject2
									.getString("CLASSNAME")));
					
				} catch (Exception e) {
					map.put("CLASSNAME", "");
				}
				
				try {
					map.put("TCOREBIZINCOME",
							setwandanwei(StaticData.isempty(jsonObject2
									.getString("TCOREBIZINCOME"))));
				} catch (Exception e) {
					map.put("TCOREBIZINCOME", "");
				}
				
				try {
					map.put("TCOREBIZCOST",
							setwandanwei(StaticData.isempty(jsonObject2
									.getString("TCOREBIZCOST"))));
				} catch (Exception e) {
					map.put("TCOREBIZCOST", "");
				}
				
				try {
					map.put("COREBIZPROFITRTO",
							setdanwei(StaticData.isempty(jsonObject2
									.getString("COREBIZPROFITRTO"))));
				} catch (Exception e) {
					map.put("COREBIZPROFITRTO", "");
				}
				
				try {
					map.put("CLGPMRTO",
							setdanwei(StaticData.isempty(jsonObject2
									.getString("CLGPMRTO"))));
				} catch (Exception e) {
					map.put("CLGPMRTO", "");
				}
				
				list.add(map);
				
			}
			
		} catch (JSONException e) {
			
			e.printStackTrace();
			
		}
		
		return list;
		
	}
	
	/**
	 * @title setdanwei
	 * @description 大数字取单位 /万 /亿
	 * @param d
	 * @return
	 */
	private String setdanwei(String d) {
		// A null d throws NullPointerException at d.equals, and non-numeric text makes
		// Double.valueOf throw NumberFormatException. Callers wrap each call in catch (Exception),
		// so either failure becomes that caller's fallback value.
		String value = "";
		if (d.equals("")) {
			value = "";
		} else if (Double.valueOf(d) >= 100000000) {
			value = StaticData.priceformat(d, 100000000) + "亿";
		} else if (Double.valueOf(d) >= 10000L && Double.valueOf(d) < 100000000) {
			value = StaticData.priceformat(d, 10000) + "万";
		} else if (Double.valueOf(d) <= -100000000) {
			value = StaticData.priceformat(d, 100000000) + "亿";
		} else if (Double.valueOf(d) > -100000000 && Double.valueOf(d) <= -10000) {
			value = StaticData.priceformat(d, 10000) + "万";
		} else {
			value = StaticData.priceformat(d, 0);
		}
		return value;
	}
	
	/**
	 * @title setwandanwei
	 * @description 以万为单位的数字取单位 /万 /亿
	 * @param d
	 * @return
	 */
	private String setwandanwei(String d) {
		String value = "";
		if (d.equals("")) {
			value = "";
		} else {
			// The input is scaled by 10000 before the same magnitude test as setdanwei; "3.5"
			// becomes 35000.0 and takes the 万 branch.
			double num = Double.valueOf(d) * 10000;
			if (num >= 100000000) {
				// String.valueOf of a double at or above 1e7 gives exponent notation, so "20000"
				// scales to 2.0E8 and priceformat receives the text "2.0E8"; "1500" scales to
				// 1.5E7 and reaches the 万 branch as "1.5E7".
				value = StaticData.priceformat(String.valueOf(num), 100000000) + "亿";
			} else if (num >= 10000 && num < 100000000) {
				value = StaticData.priceformat(String.valueOf(num), 10000) + "万";
			} else if (num <= -100000000) {
				value = StaticData.priceformat(String.valueOf(num), 100000000) + "亿";
			} else if (num > -100000000 && num <= -10000) {
				value = StaticData.priceformat(String.valueOf(num), 10000) + "万";
			} else {
				value = StaticData.priceformat(String.valueOf(num), 0);
			}
		}
		return value;
	}
	
	/**
	 * BEGINDATE is kept as text and the four share amounts are treated as counts of ten thousand
	 * via setwandanwei; a failed amount becomes "0" and a failed date becomes "".
	 */
	public ArrayList<HashMap<String, Object>> getzonggutitle(
			ArrayList<HashMap<String, Object>> list, String webContent,
			String jsonName) {
		
		try {
			JSONObject jo = new JSONObject(webContent);
			JSONArray jsonObject = jo.getJSONArray(jsonName);
			for (int i = 0; i < jsonObject.length(); i++) {
				
				JSONObject jsonObject2 = (JSONObject) jsonObject.opt(i);
				
				HashMap<String, Object> map = new HashMap<String, Object>();
				try {
					map.put("BEGINDATE",
							StaticData.isempty(jsonObject2
									.getString("BEGINDATE")));
					
				} catch (Exception e) {
					map.put("BEGINDATE", "");
				}
			
				try {
					map.put("TOTALSHARE",
							setwandanwei(StaticData.isempty(jsonObject2
									.getString("TOTALSHARE"))));
				} catch (Exception e) {
					map.put("TOTALSHARE", "0");
				}
				
				try {
					map.put("ASK",
							setwandanwei(StaticData.isempty(jsonObject2
									.getString("ASK"))));
				} catch (Exception e) {
					map.put("ASK", "0");
				}
			
				try {
					map.put("CIRCAAMT",
							setwandanwei(StaticData.isempty(jsonObject2
									.getString("CIRCAAMT"))));
				} catch (Exception e) {
					map.put("CIRCAAMT", "0");
				}
			
				try {
					map.put("RECIRCAAMT",
							setwandanwei(StaticData.isempty(jsonObject2
									.getString("RECIRCAAMT"))));
				} catch (Exception e) {
					map.put("RECIRCAAMT", "0");
				}
				
				list.add(map);
				
			}
			
		} catch (JSONException e) {
			
			e.printStackTrace();
			
		}
		
		return list;
		
	}
	
	/**
	 * Both values go through setdanwei, including the ratio TOTALSKRTO, so any value under 10000
	 * in magnitude reaches priceformat with divisor 0 and no unit.
	 */
	public ArrayList<HashMap<String, Object>> getjiejintitle(
			ArrayList<HashMap<String, Object>> list, String webContent,
			String jsonName) {
		
		try {
			JSONObject jo = new JSONObject(webContent);
			JSONArray jsonObject = jo.getJSONArray(jsonName);
			for (int i = 0; i < jsonObject.length(); i++) {
				
				JSONObject jsonObject2 = (JSONObject) jsonObject.opt(i);
				
				HashMap<String, Object> map = new HashMap<String, Object>();
				try {
					map.put("LISTDATE",
							StaticData.isempty(jsonObject2
									.getString("LISTDATE")));
					
				} catch (Exception e) {
					map.put("LISTDATE", "");
				}
			
				try {
					map.put("NEWLISTINGSKAMT",
							setdanwei(StaticData.isempty(jsonObject2
									.getString("NEWLISTINGSKAMT"))));
				} catch (Exception e) {
					map.put("NEWLISTINGSKAMT", "0");
				}
			
				try {
					map.put("TOTALSKRTO",
							setdanwei(StaticData.isempty(jsonObject2
									.getString("TOTALSKRTO"))));
				} catch (Exception e) {
					map.put("TOTALSKRTO", "0");
				}
				
				list.add(map);
				
			}
			
		} catch (JSONException e) {
			
			e.printStackTrace();
			
		}
		
		return list;
		
	}
	
	/**
	 * Reads the same keys TOTALSHARE and CIRCAAMT as getzonggutitle, but through setdanwei, so
	 * values are not scaled; "5000" stays in the divisor-0 branch here, while getzonggutitle would
	 * scale it to 5.0E7 and append 万.
	 */
	public ArrayList<HashMap<String, Object>> getliniantitle(
			ArrayList<HashMap<String, Object>> list, String webContent,
			String jsonName) {
		
		try {
			JSONObject jo = new JSONObject(webContent);
			JSONArray jsonObject = jo.getJSONArray(jsonName);
			for (int i = 0; i < jsonObject.length(); i++) {
				
				JSONObject jsonObject2 = (JSONObject) jsonObject.opt(i);
				
				HashMap<String, Object> map = new HashMap<String, Object>();
			
				try {
					map.put("TOTALSHARE",
							setdanwei(StaticData.isempty(jsonObject2
									.getString("TOTALSHARE"))));
				} catch (Exception e) {
					map.put("TOTALSHARE", "0");
				}
				
				try {
					map.put("CIRCAAMT",
							setdanwei(StaticData.isempty(jsonObject2
									.getString("CIRCAAMT"))));
				} catch (Exception e) {
					map.put("CIRCAAMT", "0");
				}
			
				list.add(map);
				
			}
			
		} catch (JSONException e) {
			
			e.printStackTrace();
			
		}
		
		return list;
		
	}
	
	public ArrayList<HashMap<String, Object>> getgudongtitle(
			ArrayList<HashMap<String, Object>> list, String webContent,
			String jsonName) {
		
		try {
			JSONObject jo = new JSONObject(webContent);
			JSONArray jsonObject = jo.getJSONArray(jsonName);
			for (int i = 0; i < jsonObject.length(); i++) {
				
				JSONObject jsonObject2 = (JSONObject) jsonObject.opt(i);
				
				HashMap<String, Object> map = new HashMap<String, Object>();
				try {
					map.put("ENDDATE",
							StaticData.isempty(jsonObject2
									.getString("ENDDATE")));
					
				} catch (Exception e) {
					map.put("ENDDATE", "");
				}
			
				try {
					map.put("TOTALSHAMT",
							setdanwei(StaticData.isempty(jsonObject2
									.getString("TOTALSHAMT"))));
				} catch (Exception e) {
					map.put("TOTALSHAMT", "0");
				}
				
				try {
					// getDouble fails on an absent or non-numeric value and gives "0"; otherwise
					// six decimals are kept, so 0.1234567 becomes "0.123457". String.format uses
					// the default locale, which can make the decimal separator a comma.
					map.put("HOLDPROPORTIONPACC", String.format("%.6f", jsonObject2.getDouble("HOLDPROPORTIONPACC")));
				} catch (Exception e) {
					map.put("HOLDPROPORTIONPACC", "0");
				}
				
				try {
					// Passed straight to priceformat with divisor 0, so no 万 or 亿 unit is chosen
					// for this field.
					map.put("PROPORTIONCHG",
							StaticData.priceformat(StaticData.isempty(jsonObject2
									.getString("PROPORTIONCHG")),0));
				} catch (Exception e) {
					map.put("PROPORTIONCHG", "0");
				}
				list.add(map);
				
			}
			
		} catch (JSONException e) {
			
			e.printStackTrace();
			
		}
		
		return list;
		
	}
	
	public ArrayList<HashMap<String, Object>> getshidagudongtitle(
			ArrayList<HashMap<String, Object>> list, String webContent,
			String jsonName) {
		
		try {
			JSONObject jo = new JSONObject(webContent);
			JSONArray jsonObject = jo.getJSONArray(jsonName);
			for (int i = 0; i < jsonObject.length(); i++) {
				
				JSONObject jsonObject2 = (JSONObject) jsonObject.opt(i);
				
				HashMap<String, Object> map = new HashMap<String, Object>();
				try {
					map.put("SHHOLDERNAME",
							StaticData.isempty(jsonObject2
									.getString("SHHOLDERNAME")));
					
				} catch (Exception e) {
					map.put("SHHOLDERNAME", "");
				}
				
				try {
					map.put("HOLDERAMT",
							setdanwei(StaticData.isempty(jsonObject2
									.getString("HOLDERAMT"))));
				} catch (Exception e) {
					map.put("HOLDERAMT", "0");
				}
				
				try {
					map.put("HOLDERRTO",
							setdanwei(StaticData.isempty(jsonObject2
									.getString("HOLDERRTO"))));
				} catch (Exception e) {
					map.put("HOLDERRTO", "0");
				}
				
				try {
					// RANK is stored as text without number formatting; only a read failure gives
					// "0".
					map.put("RANK",
							StaticData.isempty(jsonObject2
									.getString("RANK")));
				} catch (Exception e) {
					map.put("RANK", "0");
				}
			
				list.add(map);
				
			}
			
		} catch (JSONException e) {
			
			e.printStackTrace();
			
		}
		
		return list;
		
	}
	
	public ArrayList<HashMap<String, Object>> getrongzititle(
			ArrayList<HashMap<String, Object>> list, String webContent,
			String jsonName) {
		
		try {
			JSONObject jo = new JSONObject(webContent);
			JSONArray jsonObject = jo.getJSONArray(jsonName);
			for (int i = 0; i < jsonObject.length(); i++) {
				
				JSONObject jsonObject2 = (JSONObject) jsonObject.opt(i);
				
				HashMap<String, Object> map = new HashMap<String, Object>();
				try {
					map.put("TRADEDATE",
							StaticData.isempty(jsonObject2
									.getString("TRADEDATE")));
					
				} catch (Exception e) {
					map.put("TRADEDATE", "");
				}
			
				try {
					map.put("FINBALANCE",
							setdanwei(StaticData.isempty(jsonObject2
									.getString("FINBALANCE"))));
				} catch (Exception e) {
					map.put("FINBALANCE", "0");
				}
				
				try {
					map.put("FINMRGHBAL",
							setdanwei(StaticData.isempty(jsonObject2
									.getString("FINMRGHBAL"))));
				} catch (Exception e) {
					map.put("FINMRGHBAL", "0");
				}
			
				list.add(map);
				
			}
			
		} catch (JSONException e) {
			
			e.printStackTrace();
			
		}
		
		return list;
		
	}
	
	public ArrayList<HashMap<String, Object>> getfenhongtitle(
			ArrayList<HashMap<String, Object>> list, String webContent,
			String jsonName) {
		
		try {
			JSONObject jo = new JSONObject(webContent);
			JSONArray jsonObject = jo.getJSONArray(jsonName);
			for (int i = 0; i < jsonObject.length(); i++) {
				
				JSONObject jsonObject2 = (JSONObject) jsonObject.opt(i);
				
				HashMap<String, Object> map = new HashMap<String, Object>();
				try {
					map.put("PUBLISHDATE",
							StaticData.isempty(jsonObject2
									.getString("PUBLISHDATE")));
					
				} catch (Exception e) {
					map.put("PUBLISHDATE", "");
				}
			
				try {
					map.put("PROBONUSRT",
							setdanwei(StaticData.isempty(jsonObject2
									.getString("PROBONUSRT"))));
				} catch (Exception e) {
					map.put("PROBONUSRT", "0");
				}
				
				try {
					map.put("TRANADDRT",
							setdanwei(StaticData.isempty(jsonObject2
									.getString("TRANADDRT"))));
				} catch (Exception e) {
					map.put("TRANADDRT", "0");
				}
			
				try {
					map.put("EQURECORDDATE",
							StaticData.isempty(jsonObject2
									.getString("EQURECORDDATE")));
				} catch (Exception e) {
					map.put("EQURECORDDATE", "");
					
				}
			
				list.add(map);
				
			}
			
		} catch (JSONException e) {
			
			e.printStackTrace();
			
		}
		
		return list;
		
	}
	
	public ArrayList<HashMap<String, Object>> getzenfatitle(
			ArrayList<HashMap<String, Object>> list, String webContent,
			String jsonName) {
		
		try {
			JSONObject jo = new JSONObject(webContent);
			JSONArray jsonObject = jo.getJSONArray(jsonName);
			for (int i = 0; i < jsonObject.length(); i++) {
				
				JSONObject jsonObject2 = (JSONObject) jsonObject.opt(i);
				
				HashMap<String, Object> map = new HashMap<String, Object>();
				try {
					map.put("PUBLISHDATE",
							StaticData.isempty(jsonObject2
									.getString("PUBLISHDATE")));
					
				} catch (Exception e) {
					map.put("PUBLISHDATE", "");
				}
			
				try {
					map.put("NEWISSQTY",
							setdanwei(StaticData.isempty(jsonObject2
									.getString("NEWISSQTY"))));
				} catch (Exception e) {
					map.put("NEWISSQTY", "0");
				}
				
				try {
					// The issue price also goes through setdanwei, so an ordinary price below
					// 10000 lands in the divisor-0 branch.
					map.put("ISSPRICE",
							setdanwei(StaticData.isempty(jsonObject2
									.getString("ISSPRICE"))));
				} catch (Exception e) {
					map.put("ISSPRICE", "0");
				}
			
				try {
					// Each branch reads and normalizes ISSUESTATUS again. Codes "1" to "8" map to
					// fixed labels, and any other code puts nothing, so the map has no ISSUESTATUS
					// entry and get returns null. An unreadable field gives "" instead.
					if (StaticData.isempty(jsonObject2
							.getString("ISSUESTATUS")).equals("1")) {
						map.put("ISSUESTATUS", "发行中");
					} else if (StaticData.isempty(jsonObject2
							.getString("ISSUESTATUS")).equals("2")) {
						map.put("ISSUESTATUS", "暂缓发行");
					} else if (StaticData.isempty(jsonObject2
							.getString("ISSUESTATUS")).equals("3")) {
						map.put("ISSUESTATUS", "恢复发行");
					} else if (StaticData.isempty(jsonObject2
							.getString("ISSUESTATUS")).equals("4")) {
						map.put("ISSUESTATUS", "撤销发行");
					} else if (StaticData.isempty(jsonObject2
							.getString("ISSUESTATUS")).equals("5")) {
						map.put("ISSUESTATUS", "中止发行");
					} else if (StaticData.isempty(jsonObject2
							.getString("ISSUESTATUS")).equals("6")) {
						map.put("ISSUESTATUS", "暂缓上市");
					} else if (StaticData.isempty(jsonObject2
							.getString("ISSUESTATUS")).equals("7")) {
						map.put("ISSUESTATUS", "发行成功待上市");
					} else if (StaticData.isempty(jsonObject2
							.getString("ISSUESTATUS")).equals("8")) {
						map.put("ISSUESTATUS", "发行成功已上市");
					}
				} catch (Exception e) {
					map.put("ISSUESTATUS", "");
					
				}
			
				list.add(map);
				
			}
			
		} catch (JSONException e) {
			
			e.printStackTrace();
			
		}
		
		return list;
		
	}
	
	public ArrayList<HashMap<String, Object>> getpeigutitle(
			ArrayList<HashMap<String, Object>> list, String webContent,
			String jsonName) {
		
		try {
			JSONObject jo = new JSONObject(webContent);
			JSONArray jsonObject = jo.getJSONArray(jsonName);
			for (int i = 0; i < jsonObject.length(); i++) {
				
				JSONObject jsonObject2 = (JSONObject) jsonObject.opt(i);
				
				HashMap<String, Object> map = new HashMap<String, Object>();
				try {
					map.put("PUBLISHDATE",
							StaticData.isempty(jsonObject2
									.getString("PUBLISHDATE")));
					
				} catch (Exception e) {
					map.put("PUBLISHDATE", "");
				}
			
				try {
					map.put("ALLOTRT",
							setdanwei(StaticData.isempty(jsonObject2
									.getString("ALLOTRT"))));
				} catch (Exception e) {
					map.put("ALLOTRT", "0");
				}
				
				try {
					// Stored as text without unit formatting, falling back to "0" rather than ""
					// when it cannot be read.
					map.put("CSRCAPPRAGREEDA",
							StaticData.isempty(jsonObject2
									.getString("CSRCAPPRAGREEDA")));
				} catch (Exception e) {
					map.put("CSRCAPPRAGREEDA", "0");
				}
			
				try {
					// The status labels repeat the table in getzenfatitle one for one, so a change
					// to a label must be made in both methods to keep them matching.
					if (StaticData.isempty(jsonObject2
							.getString("ISSUESTATUS")).equals("1")) {
						map.put("ISSUESTATUS", "发行中");
					} else if (StaticData.isempty(jsonObject2
							.getString("ISSUESTATUS")).equals("2")) {
						map.put("ISSUESTATUS", "暂缓发行");
					} else if (StaticData.isempty(jsonObject2
							.getString("ISSUESTATUS")).equals("3")) {
						map.put("ISSUESTATUS", "恢复发行");
					} else if (StaticData.isempty(jsonObject2
							.getString("ISSUESTATUS")).equals("4")) {
						map.put("ISSUESTATUS", "撤销发行");
					} else if (StaticData.isempty(jsonObject2
							.getString("ISSUESTATUS")).equals("5")) {
						map.put("ISSUESTATUS", "中止发行");
					} else if (StaticData.isempty(jsonObject2
							.getString("ISSUESTATUS")).equals("6")) {
						map.put("ISSUESTATUS", "暂缓上市");
					} else if (StaticData.isempty(jsonObject2
							.getString("ISSUESTATUS")).equals("7")) {
						map.put("ISSUESTATUS", "发行成功待上市");
					} else if (StaticData.isempty(jsonObject2
							.getString("ISSUESTATUS")).equals("8")) {
						map.put("ISSUESTATUS", "发行成功已上市");
					}
				} catch (Exception e) {
					map.put("ISSUESTATUS", "");
					
				}
			
				list.add(map);
				
			}
			
		} catch (JSONException e) {
			
			e.printStackTrace();
			
		}
		
		return list;
		
	}
	
	/**
	 * 解析jsonName数组中每个key的值
	 * 
	 * @param list
	 * @param webContent
	 * @param key
	 * @param jsonName
	 * @return
	 */
	public ArrayList<HashMap<String, Object>> getJSONArraytitle(
			ArrayList<HashMap<String, Object>> list, String webContent,
			String[] key, String jsonName) {
		
		// Generic form of getnotitleJSONArray for the array stored under jsonName; each requested
		// key is read as text and falls back to "" on its own.
		try {
			
			JSONObject jo = new JSONObject(webContent);
			// A missing or non-array jsonName throws here and leaves the list unchanged.
			JSONArray jsonObject = jo.getJSONArray(jsonName);
			for (int i = 0; i < jsonObject.length(); i++) {
				
				JSONObject jsonObject2 = (JSONObject) jsonObject.opt(i);
				
				HashMap<String, Object> map = new HashMap<String, Object>();
				for (int j = 0; j < key.length; j++) {
					try {
						map.put(key[j], jsonObject2.getString(key[j]));
					} catch (Exception e) {
						map.put(key[j], "");
					}
					
				}
				list.add(map);
				
			}
			
		} catch (JSONException e) {
			
			e.printStackTrace();
			
		}
		
		return list;
		
	}
	
	public ArrayList<String> getJSONnokeytitle(ArrayList<String> list,
			String webContent, String jsonName) {
		
		try {
			
			JSONObject jo = new JSONObject(webContent);
			JSONArray jsonObject = jo.getJSONArray(jsonName);
			for (int i = 0; i < jsonObject.length(); i++) {
				// Each element is turned into text with toString, so strings are stored as they
				// are and nested objects or arrays as JSON text.
				String map = jsonObject.opt(i).toString();
				list.add(map);
				
			}
			
		} catch (JSONException e) {
			
			e.printStackTrace();
			
		}
		
		return list;
		
	}
	
	public String getJSONstringnokeytitle(String webContent,
			String jsonName, int i) {
		
		String map = "";
		try {
			
			JSONObject jo = new JSONObject(webContent);
			JSONArray jsonObject = jo.getJSONArray(jsonName);
			// i is an index into the named array. If parsing fails or i is out of range, "" is returned.
			map = jsonObject.get(i).toString();
			
			
		} catch (JSONException e) {
			
			e.printStackTrace();
			
		}
		
		return map;
		
	}
	
	public ArrayList<String> getJSONnonamekeytitle(ArrayList<String> list,
			String webContent) {
		
		try {
			
			// webContent must itself be a JSON array; getXiaCircleJson uses this to parse the text
			// of each item's "image" field.
			JSONArray jsonObject = new JSONArray(webContent);
			for (int i = 0; i < jsonObject.length(); i++) {
				String map = jsonObject.opt(i).toString();
				list.add(map);
				
			}
			
		} catch (JSONException e) {
			
			e.printStackTrace();
			
		}
		
		return list;
		
	}
	
	/**
	 * 动态数据填充
	 * 
	 * @param list
	 * @param webContent
	 * @param jsonName
	 * @return
	 */
	public ArrayList<XiaCircleVO> getXiaCircleJson
			(ArrayList<XiaCircleVO> list, String webContent, String jsonName) {
		
		try {
			
			JSONObject jo = new JSONObject(webContent);
			JSONArray jsonObject = jo.getJSONArray(jsonName);
			// Each item field is guarded on its own, so one unreadable field becomes "" rather
			// than dropping the item.
			for (int i = 0; i < jsonObject.length(); i++) {
				
				JSONObject jsonObject2 = (JSONObject) jsonObject.opt(i);
				XiaCircleVO map = new XiaCircleVO();
				try {
					map.setType(jsonObject2.getString("type"));
				} catch (Exception e) {
					map.setType("");
				}
				try {
					map.setContent(jsonObject2.getString("content"));
				} catch (Exception e) {
					map.setContent("");
				}
				try {
					map.setDate(jsonObject2.getString("date"));
				} catch (Exception e) {
					map.setDate("");
				}
				try {
					map.setId(jsonObject2.getString("_id"));
				} catch (Exception e) {
					map.setId("");
				}
				try {
					map.setGoodnum(jsonObject2.getString("think_good_num"));
				} catch (Exception e) {
					map.setGoodnum("");
				}
				// imgarr exists before the try, so both paths give the model a non-null list. If
				// "image" is absent the list stays empty. If its text is not an array,
				// getJSONnonamekeytitle swallows the JSONException and returns it empty.
				ArrayList<String> imgarr = new ArrayList<String>();
				try {
					imgarr = getJSONnonamekeytitle(imgarr, jsonObject2.getString("image"));
					map.setImagearr(imgarr);
				} catch (Exception e) {
					map.setImagearr(imgarr);
				}
				try {
					map.setLocation(jsonObject2.getString("address"));
				} catch (Exception e) {
					map.setLocation("");
				}
				try {
					// The _userfk value is read as text and parsed again by getReturnValue for
					// each of the three user fields. getReturnValue already yields "" for a
					// missing inner key or unparsable text, so this catch runs only when _userfk
					// itself cannot be read.
					map.setUserid(getReturnValue(jsonObject2.getString("_userfk"), "_id"));
				} catch (Exception e) {
					map.setUserid("");
				}
				try {
					map.setUsername(getReturnValue(jsonObject2.getString("_userfk"), "nickname"));
				} catch (Exception e) {
					map.setUsername("");
				}
				try {
					map.setUserimg(getReturnValue(jsonObject2.getString("_userfk"), "_filefk"));
				} catch (Exception e) {
					map.setUserimg("");
				}
				// Every item built here starts with isopen false, whatever the JSON contains.
				map.setIsopen(false);
				list.add(map);
				
			}
			
		} catch (JSONException e) {
			
			// A missing jsonName or unparsable webContent lands here, and the list keeps only the
			// items appended before the failure.
			e.printStackTrace();
			
		}
		
		return list;
		
	}
}
