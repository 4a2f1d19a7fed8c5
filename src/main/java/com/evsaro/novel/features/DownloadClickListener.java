package com.evsaro.novel.features;

import android.view.View;

import com.evsaro.novel.cache.ChapterInfo;
import com.evsaro.novel.features.utils.AppConfig;
import com.evsaro.novel.features.utils.AutoBufferMode;

/**
* Download button
*/
final class DownloadClickListener implements View.OnClickListener { final NovelContentPage page;
		
		DownloadClickListener(NovelContentPage page) {
			this.page =  page;
		}
		
		public void onClick(View v) {
			AutoBufferMode prefetchType = page.readerSettings.getAutoBufferMode();
			// Chapters after the current one; e.g. 100 total with request code 40 leaves 59.
			int unloadedSize = page.curNovel.totalChapterCount - ChapterInfo.toChapterIndex(page.curChapter.chapterId) - 1;
			// When prefetch is disabled, the dialog appears only if its prompt is enabled;
			// otherwise the tap does nothing.
			if (prefetchType == AutoBufferMode.EDisable) {
				if (page.readerSettings.isPrefetchPromptEnabled() ) {
					page.showAutoBufferDialog(0);
				}
			} else if (prefetchType == AutoBufferMode.EWifiOnly) {
				boolean isWifi = AppConfig.isWifi();
				if (page.prefetchMax > 1
					|| unloadedSize <= 1) {
					page.toggleOptionPanel(page.prefetchPanel);
				} else {
					// In Wi-Fi-only mode with several chapters left and no Wi-Fi, the dialog asks
					// first; on Wi-Fi the panel shows, as it does when always on.
					if ( !isWifi) {
						page.showAutoBufferDialog(1);
					} else {
						page.toggleOptionPanel(page.prefetchPanel);
					}
				}
			} else {
				page.toggleOptionPanel(page.prefetchPanel);
			}
		}
	}
