/*
 * Holds a novel, one of its chapters, that chapter's text and an untyped data object, together
 * with the owning page.
 */
package com.evsaro.novel.features;

import com.evsaro.novel.cache.ChapterInfo;
import com.evsaro.novel.cache.Novel;

//A prefetched chapter and its pages
final class PrefetchedChapter {
		Novel novel;
		ChapterInfo chapter;
		String text;
		Object data;
		final NovelContentPage page;
		
		PrefetchedChapter(NovelContentPage page) {
			this.page =  page;
		}
	}
