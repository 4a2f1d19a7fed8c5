package com.evsaro.novel.features;

import java.util.List;

final class PageState2 {
    int page;
    int totalPages;
    List novels;
    final CategoryPage owner;

    PageState2(CategoryPage categoryPage) {
        owner = categoryPage;
    }
}
