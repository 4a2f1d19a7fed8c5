package com.evsaro.novel.features;

import android.view.View;

import com.evsaro.novel.cache.Chapter;
import com.evsaro.novel.features.utils.NetworkHelper;
import com.evsaro.novel.features.utils.PrefetchMode;

/**
* Download button
*/
final class DownloadClickListener implements View.OnClickListener { final NovelContentPage page;
		
		DownloadClickListener(NovelContentPage page) {
			this.page =  page;
		}
		
		public void onClick(View v) {
			PrefetchMode prefetchType = page.readerSettings.getPrefetchMode();
			// Chapters after the current one; e.g. 100 total with request code 40 leaves 59.
			int unloadedSize = page.curNovel.totalChapterCount - Chapter.toRequestCode(page.curChapter.chapterId) - 1;
			// When prefetch is disabled, the dialog appears only if its prompt is enabled;
			// otherwise the tap does nothing.
			if (prefetchType == PrefetchMode.EDisable) {
				if (page.readerSettings.isPrefetchPromptEnabled() ) {
					page.showPrefetchDialog(0);
				}
			} else if (prefetchType == PrefetchMode.EWifiOnly) {
				boolean isWifi = NetworkHelper.isWifi();
				if (page.prefetchMax > 1
					|| unloadedSize <= 1) {
					page.showPanel(page.prefetchPanel);
				} else {
					// In Wi-Fi-only mode with several chapters left and no Wi-Fi, the dialog asks
					// first; on Wi-Fi nothing is shown.
					if ( !isWifi) {
						page.showPrefetchDialog(1);
					}
				}
			} else {
				page.showPanel(page.prefetchPanel);
			}
		}
	}
