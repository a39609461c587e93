/*
 * Holds one picture string, with no checks.
 */
package com.telberex.ishare.db;

public class ChoosePicBean {
	private String Pic;

	public String getPic() {
		return Pic;
	}

	public void setPic(String pic) {
		Pic = pic;
	}
	
}
