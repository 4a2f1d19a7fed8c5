package com.evsaro.novel.features;

import com.evsaro.novel.R;
import com.evsaro.novel.cache.ChapterInfo;

import java.util.List;

//Callback object used to handle chapter load event.
final class ChapterLoadCallback implements com.evsaro.novel.cache.ChapterCallback {
		final int chapterIndex;
		final String novelId;
		final NovelContentPage page;
		
		ChapterLoadCallback(NovelContentPage page, String novelId, int chapterIndex) {
			this.page =  page;
			this.novelId = novelId;
			this.chapterIndex = chapterIndex;
		}
		
		@Override
		public void onResult(int type, Object data, boolean success) {
			// On type 2 the first chapter found for this novel and index is opened; an empty or
			// missing list returns with loading hidden.
			if(2 == type) {
				page.cancelProgressDialog();
				
				List catalog = page.novelCache.getChapterPage(
					novelId, chapterIndex);
				if(null == catalog || catalog.isEmpty()) {
					return;
				}
				
				String chapterId = ((ChapterInfo) catalog.get(0)).chapterId;
				page.loadChapter(novelId, chapterId, 0, true);
			} else if (1 != type) {
				page.cancelProgressDialog();
				page.showToast(R.string.error_load_content);
			}
		}
	}
