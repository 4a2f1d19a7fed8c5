package com.evsaro.novel.features;

import android.text.TextUtils;

import com.evsaro.novel.cache.ChapterContent;

//Listens to the load events of a chapter from another source
final class SourceLoadCallback implements com.evsaro.novel.cache.ChapterCallback { final NovelContentPage page;
		
		SourceLoadCallback(NovelContentPage page) {
			this.page =  page;
		}
		
		@Override
		public void onResult(int type, Object data, boolean success) {
			// Switching source has the same type codes as the content callback, but errors are
			// reported to the source handlers and never offer the source panel.
			if (success) {
				// Only results with success false are handled; a true result returns before any
				// type check.
				return;
			}
			
			if (3 == type || 0 == type) {
				page.onSourceResponse();
				page.showSourceError();
				return;
			}
			if (2 == type) {
				ChapterContent chapterContent = (ChapterContent) data;
				if (chapterContent == null) {
					page.onSourceEmpty();
				} else if (chapterContent.isImage) {
					// Image content with no current chapter is dropped, and neither the response
					// nor the empty callback runs.
					if (page.curChapter != null) {
						page.onSourceResponse();
						page.showImageContent();
					}
				} else if (TextUtils.isEmpty(chapterContent.text)) {
					// Empty text counts as no content, the same as a null result.
					page.onSourceEmpty();
				} else {
					page.onSourceResponse();
					page.showContent(chapterContent.text);
				}
			} else if (1 == type) {
				page.onSourceRequestSent();
			}
		}
	}
