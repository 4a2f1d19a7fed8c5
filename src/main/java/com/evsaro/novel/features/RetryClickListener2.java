package com.evsaro.novel.features;

import android.view.View;

import com.evsaro.novel.R;
import com.evsaro.novel.cache.Chapter;
import com.evsaro.novel.cache.Novel;
import com.evsaro.novel.features.utils.NetworkHelper;

/**
* Reload button
*/
final class RetryClickListener2 implements View.OnClickListener { final NovelContentPage page;
		
		RetryClickListener2(NovelContentPage page) {
			this.page =  page;
		}
		
		public void onClick(View v) {
			// Without a network the retry stops at a toast and sends no request.
			if (!NetworkHelper.isNetworkAvailable()) {
				page.showToast(R.string.no_avail_network);
				return;
			}
			Novel novel = page.curNovel;
			Chapter chapter = page.curChapter;
			// Refetches only when both a novel and a chapter are current; otherwise the tap is
			// ignored.
			if (null != novel && null != chapter) {
				page.fetchChapterList(novel.novelId, chapter.chapterId);
			}
		}
	}
