/*
 * Two session states; getState maps 1 to online, and 0 or any other id to offline.
 */
package com.telberex.ishare.model;

public enum UserState {
	USER_ON_LINE, USER_OFF_LINE;
	
	public static UserState getState(int stateId) {
		UserState result = USER_OFF_LINE;
		switch (stateId) {
		case 0:
			result = USER_OFF_LINE;
			break;
		case 1:
			result = USER_ON_LINE;
			break;
		default:
			break;
		}
		return result;
	}
}
