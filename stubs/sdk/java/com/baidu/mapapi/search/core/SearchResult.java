// Stand-in for the Baidu Map SDK search result base.
package com.baidu.mapapi.search.core;

public class SearchResult {
	public static enum ERRORNO {
		NO_ERROR, RESULT_NOT_FOUND
	}

	public ERRORNO error;
}
