/*
 * A keyword entry owned by a MainSearchView, with flags for whether it is shown and whether it
 * came from search history; the shorter constructors set both flags to false.
 */
package com.evsaro.novel.views;

/** 关键字。 */
final class SearchKeyword {

	/** 关键字。 */
	String keyword;
	boolean visible;
	boolean fromHistory;
	
	final MainSearchView owner;
	
	public SearchKeyword(MainSearchView msv, String keyword) {
		this(msv, keyword, false);
	}

	public SearchKeyword(MainSearchView msv, String keyword, boolean visible) {
		this(msv, keyword, visible, false);
	}

	public SearchKeyword(MainSearchView msv, String keyword, boolean visible,
			boolean fromHistory) {
		owner=msv;
		this.keyword = keyword;
		this.visible = visible;
		this.fromHistory = fromHistory;
	}
}
