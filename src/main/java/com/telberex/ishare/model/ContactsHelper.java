/*
 * Turns the phone's contacts into JSON text, with one entry per stored number.
 */
package com.telberex.ishare.model;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 读取手机通讯录
 */
public class ContactsHelper {

	/**
	 * 通讯录里的每个号码一项，返回 JSON 数组文字 [{"name":姓名,"phone":号码}]，号码去掉空格和横线；
	 * 读不到时返回 "[]"
	 */
	public static String getPhoneContacts(Context context) {
		JSONArray contacts = new JSONArray();
		Cursor cursor = null;
		try {
			// Only the name and number columns are asked for, so index 0 below is the name and
			// index 1 is the number.
			cursor = context.getContentResolver().query(Phone.CONTENT_URI,
					new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, null);
			while (cursor != null && cursor.moveToNext()) {
				String phone = cursor.getString(1);
				if (phone != null) {
					JSONObject contact = new JSONObject();
					contact.put("name", cursor.getString(0) == null ? "" : cursor.getString(0));
					// Strips whitespace and hyphens, e.g. "12 34-56" becomes "123456".
					contact.put("phone", phone.replaceAll("[\\s-]", ""));
					contacts.put(contact);
				}
			}
		} catch (SecurityException e) {
			Log.i("debug", "no permission to read contacts");
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// The cursor is closed on every path, including after an exception.
			if (cursor != null) {
				cursor.close();
			}
		}
		return contacts.toString();
	}
}
