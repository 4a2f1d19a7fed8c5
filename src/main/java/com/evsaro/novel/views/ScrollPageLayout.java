/*
 * A horizontal scroll view in which each child is one page; the constructor turns on
 * BaseHorizontalScrollView's paging and scroll setup, and pageCount reports the number of
 * children.
 */
package com.evsaro.novel.views;

import android.content.Context;
import android.util.AttributeSet;

public class ScrollPageLayout extends BaseHorizontalScrollView {

	public final int pageCount() {
		return super.getChildCount();
	}

	public ScrollPageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setupPaging();
		super.setupScroll();
	}

}
