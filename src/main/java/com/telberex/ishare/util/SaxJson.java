/*
 * Turns JSON text from server responses into plain Java strings, lists and maps. Each parser first
 * strips a leading byte order mark with removeBom and then parses with org.json. On a
 * JSONException each prints the stack trace and returns the partial list or null.
 * parseSaxConnectFirst unwraps the server envelope, returning the object field only when
 * is_successful is true. The two list-of-map methods are static synchronized, so calls to them
 * lock the SaxJson class.
 */
package com.telberex.ishare.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 类描述： json文件解析
 */
public class SaxJson {

	/**
	 * 返回json数组中每个对象指定字段的值
	 * 
	 * @param jsonContent
	 * @param arrayName
	 * @param filedName
	 * @return
	 */
	public static List<String> getListByFiled4JsonArray(String jsonContent, String arrayName, String filedName) {
		// Values added before a failure stay in the result; if arrayName is missing, the list
		// comes back empty.
		List<String> picUrlList = new ArrayList<String>();
		String s = removeBom(jsonContent);
		try {
			JSONObject jsonObject = new JSONObject(s);
			JSONArray jsonArray = jsonObject.getJSONArray(arrayName);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = (JSONObject) jsonArray.opt(i);
				// getString throws when an element lacks filedName, which ends the loop: with
				// three elements where the second lacks the field, only the first value is
				// returned.
				picUrlList.add(jsonObj.getString(filedName));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return picUrlList;
	}

	/**
	 * @category 解析连接服务器端返回 json 数据
	 * @return 参数部分的json
	 */
	public static String parseSaxConnectFirst(String content) {
		String backData = null;
		// removeBom passes null through unchanged, so the following check covers both null and
		// empty input.
		content = SaxJson.removeBom(content);
		if (content == null || content.equals("")) {
			return null;
		}
		// is_successful
		try {
			JSONObject jsonObject = new JSONObject(content);
			// A missing or non-boolean is_successful throws, is caught, and the method returns
			// null.
			if (jsonObject.getBoolean("is_successful")) {
				backData = jsonObject.getString("object");
			} else {
				String reason = jsonObject.getString("message_code");
				// On failure the message_code text goes to ShowUtil.shortShow and the method
				// returns null, so callers can't tell a server failure from a parse failure by the
				// result.
				ShowUtil.shortShow(reason);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return backData;
	}

	/**
	 * @category 解析连接服务器端返回 json 数据
	 * @return 参数部分的json
	 */
	public static String parseSaxConnectFirst(byte[] responseBody) {
		// The bytes are decoded with the platform default charset before the same steps as the
		// String overload.
		String content = new String(responseBody);
		String backData = null;
		content = SaxJson.removeBom(content);
		if (content == null || content.equals("")) {
			return null;
		}
		// is_successful
		try {
			JSONObject jsonObject = new JSONObject(content);
			if (jsonObject.getBoolean("is_successful")) {
				backData = jsonObject.getString("object");
			} else {
				String reason = jsonObject.getString("message_code");
				ShowUtil.shortShow(reason);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return backData;
	}

	/**
	 * 返回一个map服务器json的参数部分数据
	 * 
	 * @param jsonContent
	 * @return
	 */
	public static HashMap<String, String> getMap4JsonObject(String jsonContent) {
		HashMap<String, String> map = new HashMap<String, String>();
		String s = removeBom(jsonContent);
		// Null or empty text gives null, while "{}" gives an empty map.
		if (s == null || s.equals("")) {
			return null;
		}
		try {
			JSONObject jsonObject = new JSONObject(s);
			Iterator<?> iterator = jsonObject.keys();
			while (iterator.hasNext()) {
				String key = iterator.next().toString();
				// A value whose string form is exactly null is stored as an empty string, so
				// callers never read the text null from the map.
				if (jsonObject.getString(key).equals("null")) {
					map.put(key, "");
				} else {
					// Non-string values such as numbers or nested objects are stored in their
					// string form.
					map.put(key, jsonObject.getString(key));
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
			// On a parse failure the result is null, not the partly filled map.
			return null;
		}
		return map;
	}

	/**
	 * 返回一个json服务器的参数部分的数据
	 * 
	 * @param jsonContent
	 * @return
	 */
	public static synchronized List<HashMap<String, String>> getListMap4JsonArray(String jsonContent, String arrayName) {
		List<HashMap<String, String>> newsList = new ArrayList<HashMap<String, String>>();
		String s = removeBom(jsonContent);
		try {
			JSONArray jsonArray = null;
			// With arrayName, the text must be an object holding that array; without it, the text
			// must itself be a JSON array.
			if (arrayName != null && !"".equals(arrayName)) {
				JSONObject jsonObject = new JSONObject(s);
				jsonArray = jsonObject.getJSONArray(arrayName);
			} else {
				jsonArray = new JSONArray(s);
			}

			for (int i = 0; i < jsonArray.length(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				JSONObject jsonObj = (JSONObject) jsonArray.opt(i);
				Iterator<?> iterator = jsonObj.keys();
				while (iterator.hasNext()) {
					String key = iterator.next().toString();
					if (jsonObj.getString(key).equals("null")) {
						map.put(key, "");
					} else {
						map.put(key, jsonObj.getString(key));
					}
				}
				// There is one map per array element, kept in array order.
				newsList.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return newsList;
	}

	/**
	 * 返回一个json列表键值对服务器的json的数据关键key
	 * 
	 * @param jsonContent
	 * @param arrayName
	 * @return
	 */
	public static synchronized List<HashMap<String, String>> getListMapByJSON(String jsonContent, String arrayName) {
		// Gives the same result as getListMap4JsonArray; only the order of the arrayName test
		// differs.
		List<HashMap<String, String>> newsList = new ArrayList<HashMap<String, String>>();
		String s = removeBom(jsonContent);
		try {
			JSONArray jsonArray = null;
			if (arrayName == null || "".equals(arrayName)) {
				jsonArray = new JSONArray(s);
			} else {
				JSONObject jsonObject = new JSONObject(s);
				jsonArray = jsonObject.getJSONArray(arrayName);
			}
			for (int i = 0; i < jsonArray.length(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				JSONObject jsonObj = (JSONObject) jsonArray.opt(i);
				Iterator<?> iterator = jsonObj.keys();
				while (iterator.hasNext()) {
					String key = iterator.next().toString();
					jsonObj.get(key);
					if (jsonObj.getString(key).equals("null")) {
						map.put(key, "");
					} else {
						map.put(key, jsonObj.getString(key));
					}
				}
				newsList.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return newsList;
	}

	/**
	 * 返回json的string 数组
	 * 
	 * @param jsonContent
	 * @return
	 */
	public static String[] getArrayString4Json(String jsonContent) {
		String s = removeBom(jsonContent);
		String[] s2 = null;
		try {
			JSONArray jsonArray = new JSONArray(s);
			// The array is sized to the element count before filling, so each index up to length
			// minus one is set.
			String childArray[] = new String[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++)
				childArray[i] = jsonArray.optString(i);
			s2 = childArray;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Null means the text did not parse as a JSON array.
		return s2;
	}

	/** 
	 * 取 HashMap 中指定key的值，不存在或为null时返回空字符串
	 * @param hashMap 
	 * @param key 
	 * @return 对应的值，或空字符串
	 */  
	public static String getNonNullValue(HashMap<String, String> hashMap, String key) {  

		// Gives an empty string for a null map, an absent key, or a key mapped to null.
		String ret = "";  
		if (null == hashMap) {
			return ret;
		}
		if (hashMap.containsKey(key))  
		{  
			ret = hashMap.get(key);  
			if(ret == null) {
				ret = "";
			}
		}  

		return ret;  
	}

	public static String removeBom(String in) {
		return (in != null && in.startsWith("\uFEFF")) ? in.substring(1) : in;
	}



}
