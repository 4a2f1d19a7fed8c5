/*
 * Turns the chapter cache's result codes for a content load into page actions: progress when a
 * request is sent, text or an image when content arrives, and toasts for errors and storage codes.
 * loadType is kept from construction only to decide, in showLoadError, whether to offer a source
 * switch.
 */
package com.evsaro.novel.features;

import android.text.TextUtils;

import com.evsaro.novel.R;
import com.evsaro.novel.cache.ChapterContent;

//Callback object used to handle chapter load event.
final class ContentLoadCallback implements com.evsaro.novel.cache.ChapterCallback { 
		final int loadType;
		final NovelContentPage page;
		
		ContentLoadCallback(NovelContentPage page, int loadType) {
			this.page =  page;
			this.loadType = loadType;
		}
		
		@Override
		public void onResult(int type, Object data, boolean success) {
			// Only calls whose success flag is false are handled.
			if (success) {
				return;
			}
			
			// Codes 3 and 0 both count as a failed load.
			if (3 == type || 0 == type) {
				page.onContentResponse();
				showLoadError(loadType);
				return;
			}
			if (2 == type) {
				// Code 2 carries a ChapterContent; a null one, or non-image content with empty
				// text, is shown as a load error.
				ChapterContent chapterContent = (ChapterContent) data;
				page.onContentResponse();
				if (chapterContent == null) {
					showLoadError(loadType);
				} else if (chapterContent.isImage) {
					// Image content is shown only while a current chapter is set.
					if (page.curChapter != null) {
						page.showImageContent();
					}
				} else if (TextUtils.isEmpty(chapterContent.text)) {
					showLoadError(loadType);
				} else {
					page.showContent(chapterContent.text);
				}
			} else if (1 == type) {
				page.onContentRequestSent();
				page.showContentProgress();
			} else if (4 == type) {
				page.showToast(
					R.string.no_sdcard_free_space_message);
			} else if (6 == type) {
				page.showToast(R.string.no_sdcard_message);
			}
		}
		
		/**
		 * The error shows for every load type, but the source panel only for load types 0, 1 and 2.
		 */
		private void showLoadError(int loadType) {
			page.showToast(R.string.error_load_content);
			if (0 == loadType || 1 == loadType || 2 == loadType) {
				page.askToSwitchSource();
			}
		}
	}
