/*
 * Requests the current novel's chapter list again when the reload button is tapped, using the
 * current chapter's id as the anchor.
 */
package com.evsaro.novel.features;

import android.view.View;

import com.evsaro.novel.R;
import com.evsaro.novel.cache.ChapterInfo;
import com.evsaro.novel.cache.Novel;
import com.evsaro.novel.features.utils.AppConfig;

/**
* Reload button
*/
final class CatalogRefreshClickListener implements View.OnClickListener { final NovelContentPage page;
		
		CatalogRefreshClickListener(NovelContentPage page) {
			this.page =  page;
		}
		
		public void onClick(View v) {
			// Without a network, only a toast shows and no request is sent.
			if (!AppConfig.isNetworkAvailable()) {
				page.showToast(R.string.no_avail_network);
				return;
			}
			Novel novel = page.curNovel;
			ChapterInfo chapter = page.curChapter;
			// No request is made unless both a novel and a chapter are current.
			if (null != novel && null != chapter) {
				page.fetchChapterList(novel.novelId, chapter.chapterId);
			}
		}
	}
