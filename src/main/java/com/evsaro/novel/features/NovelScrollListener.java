/*
 * Loads the next page of a CategoryPage when scrolling stops with the last row visible, reading
 * and updating the page's fields directly. A fetch starts only when pageState exists and no
 * request is pending. When page is already past totalPages, the loading footer is removed instead.
 */
package com.evsaro.novel.features;

import android.widget.AbsListView;

final class NovelScrollListener implements AbsListView.OnScrollListener {
    final CategoryPage owner;

    NovelScrollListener(CategoryPage categoryPage) {
        this.owner = categoryPage;
    }

    /**
     * Paging is decided only when scrolling stops, so nothing happens during the scroll itself.
     */
    @Override
    public final void onScroll(AbsListView absListView, int itemIndex,
                               int count, int rows) {
    }

    @Override
    public final void onScrollStateChanged(final AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            if (this.owner.pageState != null) {
                if (view.getLastVisiblePosition() != view.getCount() - 1) {
                    return;
                }
                if (this.owner.loading) {
                    return;
                }
                if (this.owner.pageState.page <= this.owner.pageState.totalPages) {
                    this.owner.loadPage(this.owner.cateId, this.owner.pageState.page);
                } else {
                    this.owner.novelList.removeFooterView(this.owner.loadingFooter);
                    this.owner.footerRemoved = true;
                }
            }
        }
    }
}
