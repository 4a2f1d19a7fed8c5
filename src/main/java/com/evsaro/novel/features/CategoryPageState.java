/*
 * Per-category paging state: the next page number to request, the total page count and the novels
 * fetched so far.
 */
package com.evsaro.novel.features;

import java.util.List;

final class CategoryPageState {
    int page;
    int totalPages;
    List novels;
    final CategoryPage owner;

    CategoryPageState(CategoryPage categoryPage) {
        owner = categoryPage;
    }
}
