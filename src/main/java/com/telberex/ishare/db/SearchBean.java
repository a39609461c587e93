/*
 * Holds one search name string, with no checks.
 */
package com.telberex.ishare.db;

public class SearchBean {
	private String SearchName;

	public String getSearchName() {
		return SearchName;
	}

	public void setSearchName(String searchName) {
		SearchName = searchName;
	}
	
}
