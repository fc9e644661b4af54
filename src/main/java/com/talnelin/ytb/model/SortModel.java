/*
 * Pairs a name with its sort letter, the key PinyinComparator orders by, with "#" last.
 */
package com.talnelin.ytb.model;

public class SortModel {

	private String name;
	private String sortLetters;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
