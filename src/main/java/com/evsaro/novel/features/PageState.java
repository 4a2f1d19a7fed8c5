package com.evsaro.novel.features;

import com.evsaro.novel.cache.ChapterInfo;
import com.evsaro.novel.cache.Novel;

//State of the current page.
final class PageState {
		Novel novel;
		ChapterInfo chapter;
		String text;
		Object data;
		final NovelContentPage page;
		
		PageState(NovelContentPage page) {
			this.page =  page;
		}
	}
