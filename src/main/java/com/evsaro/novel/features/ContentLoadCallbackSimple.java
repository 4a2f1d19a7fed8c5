package com.evsaro.novel.features;

import android.text.TextUtils;

import com.evsaro.novel.cache.ChapterContent;

//Listens to chapter content load events
final class ContentLoadCallbackSimple implements com.evsaro.novel.cache.ChapterCallback { final NovelContentPage page;
		
		ContentLoadCallbackSimple(NovelContentPage page) {
			this.page =  page;
		}
		
		@Override
		public void onResult(int type, Object data, boolean success) {
			// Preloading has the same type codes as the content callback, but errors are reported
			// to preload handlers and never offer a retry panel.
			if (success) {
				return;
			}
			
			if (3 == type || 0 == type) {
				page.onPreloadResponse();
				page.showPreloadError();
				return;
			}
			if (2 == type) {
				ChapterContent chapterContent = (ChapterContent) data;
				if (chapterContent == null) {
					page.onPreloadEmpty();
				} else if (chapterContent.isImage) {
					if (page.curChapter != null) {
						page.onPreloadResponse();
						page.showImageContent();
					}
				} else if (TextUtils.isEmpty(chapterContent.text)) {
					page.onPreloadEmpty();
				} else {
					page.onPreloadResponse();
					page.showContent(chapterContent.text);
				}
			} else if (1 == type) {
				page.onPreloadRequestSent();
			}
		}
	}
