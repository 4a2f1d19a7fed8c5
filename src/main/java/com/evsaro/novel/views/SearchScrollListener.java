/*
 * Mirrors the result list's scroll state into MainSearchView and, when the list comes to rest on
 * its last row, requests the next page or removes the loading footer.
 */
package com.evsaro.novel.views;

import android.widget.AbsListView;

/** 
 * 只实现OnScrollListener接口用来监听结果列表滚动事件。
 * */
final class SearchScrollListener implements AbsListView.OnScrollListener {

	final MainSearchView searchView;

	SearchScrollListener(MainSearchView msv) {
		searchView = msv;
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
		// Stored for every state, not only idle.
		searchView.scrollState = scrollState;
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// If the list is scrolled to the bottom, load the next page
			// automatically; when all pages are loaded, remove the
			// 'Loading' footer item.
            if (view.getLastVisiblePosition() == view.getCount() - 1) {
                // The loading flag keeps a second request from starting while one is in flight.
                if (!searchView.loading) {
                    if (searchView.currentPage < searchView.totalPage) {
                        searchView.search(searchView.keyword,
                                searchView.currentPage, false);
                    } else {
                        // Once currentPage reaches totalPage, for example page 3 of 3, no search
                        // is made and the footer is removed instead.
                        searchView.resultListView
                                .removeFooterView(searchView.loadingView);
                        searchView.footerAdded = true;
                    }
                }
            }
			break;
		default:
			break;
		}
	}

}
