package com.telberex.ishare.model;

/**
 * 
 *@ClassName: SexState 
 *@PackageName: com.telberex.ishare.model 
 *@Description: 性别状态
 */

public enum SexState {
	FEMALE, MALE;

	/**
	 * 1 gives FEMALE and 2 gives MALE. Any other id, including 0, falls back to MALE.
	 */
	public static SexState getState(int stateId) {
		SexState result = MALE;
		switch (stateId) {
		case 1:
			result = FEMALE;
			break;
		case 2:
			result = MALE;
			break;
		default:
			break;
		}
		return result;
	}
	
	/** 
	 * @Title: parseSex2Int 
	 * @Description: 将枚举值转换为对应的整数
	 * @returnType: int
	 * @param state
	 * @return
	 */
	public static int parseSex2Int(SexState state){
		// Inverse of getState for 1 and 2. A null state gives 0, which getState reads back as
		// MALE.
		return state == SexState.FEMALE ? 1 : (state == SexState.MALE
				? 2 : 0);
	}

}
