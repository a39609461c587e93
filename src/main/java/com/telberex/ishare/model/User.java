/*
 * Holds the current user's profile and session data in one process-wide instance. The constructor
 * is private and getInstance creates the object lazily on its first call, so values set through
 * any setter are seen by every later caller. The other members are plain getters and setters over
 * the fields.
 */
package com.telberex.ishare.model;

public class User {
	private int mId;
	private String mUserName;
	private String mBirthdayYear;
	private String mBirthdayMonth;
	private String mBirthdayDay;
	private boolean mAcceptPush;
	private String mNickName;
	/**
	 * Defaults until set: offline and male, the same values UserState.getState and
	 * SexState.getState return for ids they do not recognise.
	 */
	private UserState mState = UserState.USER_OFF_LINE;
	private SexState mSexState = SexState.MALE;
	private String mHeadIconUrl;
	// hold count
	private int mCartCount;
	// integral
	private int mIPoint;
	// sign
	private String mSignature;
	//imse
	private String mPhoneImse;

	private static User mUser;//单例模式

	private User() {
	}

	public static User getInstance() {
		// The first call builds the instance and every later call returns it, since nothing in
		// this class sets mUser back to null.
		if (mUser == null) {
			mUser = new User();
		}
		return mUser;
	}

	public UserState getState() {
		return mState;
	}

	public void setState(UserState state) {
		this.mState = state;
	}

	public String getHeadIconUrl() {
		return mHeadIconUrl;
	}

	public void setHeadIconUrl(String headIconUrl) {
		this.mHeadIconUrl = headIconUrl;
	}

	public String getNickName() {
		return mNickName;
	}

	public void setNickName(String nickName) {
		this.mNickName = nickName;
	}

	public int getCartCount() {
		return mCartCount;
	}

	public void setCartCount(int cartCount) {
		this.mCartCount = cartCount;
	}

	public int getIPoint() {
		return mIPoint;
	}

	public void setIPoint(int iPoint) {
		this.mIPoint = iPoint;
	}

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public SexState getSexState() {
		return mSexState;
	}

	public void setSexState(SexState sex) {
		this.mSexState = sex;
	}

	public String getBirthdayYear() {
		return mBirthdayYear;
	}

	public void setBirthdayYear(String birthdayYear) {
		this.mBirthdayYear = birthdayYear;
	}

	public String getUserName() {
		return mUserName;
	}

	public void setUserName(String userName) {
		this.mUserName = userName;
	}

	public String getBirthdayMonth() {
		return mBirthdayMonth;
	}

	public void setBirthdayMonth(String birthdayMonth) {
		this.mBirthdayMonth = birthdayMonth;
	}

	public String getBirthdayDay() {
		return mBirthdayDay;
	}

	public void setBirthdayDay(String birthdayDay) {
		this.mBirthdayDay = birthdayDay;
	}

	public boolean getAcceptPush() {
		return mAcceptPush;
	}

	public void setAcceptPush(boolean acceptPush) {
		this.mAcceptPush = acceptPush;
	}

	public String getSignature() {
		return mSignature;
	}

	public void setSignature(String signature) {
		this.mSignature = signature;
	}

	public String getPhoneImse() {
		return mPhoneImse;
	}

	public void setPhoneImse(String phoneImse) {
		mPhoneImse = phoneImse;
	}

}
