/*
 * Holds one customer consultation and its reply as plain strings. The static builder fills an
 * instance from a parsed key-value map, and the getters read it back. The setters can later change
 * any field, including the two that the builder leaves unset.
 */
package com.telberex.ishare.model;

import java.util.HashMap;

public class ConsultInfo {
	private String mUserName;
	private String mAddDate;
	private String mContent;
	private String mReplyName;
	private String mReplyDate;
	private String mReplyContent;
	private String mState;
	private String mBpId;
	private String mConsultId;

	/**
	 * Returns null when the map is null. Otherwise any key missing from the map leaves its field
	 * null, because HashMap.get returns null for it. The reply name is a fixed label and is not
	 * read from the map. bpId and consultId are not filled here and stay null until their setters
	 * are called.
	 */
	public static ConsultInfo builder(HashMap<String, String> map) {
		ConsultInfo consultInfo = null;

		if (map == null) {
			return null;
		}

		consultInfo = new ConsultInfo();
		consultInfo.setUserName(map.get("username"));
		consultInfo.setAddDate(map.get("add_date"));
		consultInfo.setContent(map.get("content"));
		consultInfo.setReplyName("客服回复:");
		consultInfo.setReplyDate(map.get("reply_date"));
		consultInfo.setReplyContent(map.get("reply"));
		consultInfo.setState(map.get("state"));

		return consultInfo;
	}

	public String getUserName() {
		return mUserName;
	}

	public void setUserName(String mUserName) {
		this.mUserName = mUserName;
	}

	public String getAddDate() {
		return mAddDate;
	}

	public void setAddDate(String mAddDate) {
		this.mAddDate = mAddDate;
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String mContent) {
		this.mContent = mContent;
	}

	public String getReplyName() {
		return mReplyName;
	}

	public void setReplyName(String mReplyName) {
		this.mReplyName = mReplyName;
	}

	public String getReplyDate() {
		return mReplyDate;
	}

	public void setReplyDate(String mReplyDate) {
		this.mReplyDate = mReplyDate;
	}

	public String getReplyContent() {
		return mReplyContent;
	}

	public void setReplyContent(String mReplyContent) {
		this.mReplyContent = mReplyContent;
	}

	public String getState() {
		return mState;
	}

	public void setState(String mState) {
		this.mState = mState;
	}

	public String getBpId() {
		return mBpId;
	}

	public void setBpId(String mBpId) {
		this.mBpId = mBpId;
	}

	public String getConsultId() {
		return mConsultId;
	}

	public void setConsultId(String mConsultId) {
		this.mConsultId = mConsultId;
	}

}
