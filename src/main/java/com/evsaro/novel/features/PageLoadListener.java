/*
 * Receives novel cache results for both catalog list requests and chapter content loads started by
 * PrefetchHandler. Calls with success set are treated as catalog events, as the log messages show:
 * they update the catalog's progress, error or navigation state on the page and pause or resume
 * the handler. Other calls are treated as content events: they pass loaded text to the handler and
 * continue the job, or end it with a failure status. For content loads, the handler fills in novel
 * and chapter beforehand.
 */
package com.evsaro.novel.features;

import android.util.Log;

import com.evsaro.novel.R;
import com.evsaro.novel.cache.ChapterCallback;
import com.evsaro.novel.cache.ChapterContent;
import com.evsaro.novel.cache.ChapterInfo;
import com.evsaro.novel.cache.Novel;

import java.util.List;

final class PageLoadListener implements ChapterCallback {
	final PrefetchHandler prefetcher;
	/**
	 * Copies taken when the content load was requested. They stay null when the listener is made
	 * for a catalog request, and sendChapter then only logs.
	 */
	Novel novel;
	ChapterInfo chapter;

	PageLoadListener(PrefetchHandler prefetcher) {
		this.prefetcher = prefetcher;
	}

	@Override
	public final void onResult(int type, Object data, boolean success) {
		if (success) {
			if (3 == type
					|| 0 == type) {
				prefetcher.resume();
				prefetcher.page.onCatalogResponse();
				prefetcher.page.showCatalogError();
				Log.d("NovelContentPage", "get catalog error, resume content task ");
			} else if (2 == type) {//在这里更新
				prefetcher.resume();
				prefetcher.page.onCatalogResponse();
				prefetcher.page.refreshNavigation();
				Log.d("NovelContentPage", "get catalog response, resume content task ");
				// The visible rows are walked after refreshItems only to log rows still lacking a
				// chapter id; nothing is requested again here.
				int start = prefetcher.page.catalogListView.getFirstVisiblePosition();
				int end = prefetcher.page.catalogListView.getLastVisiblePosition();
				CatalogAdapter adapter = (CatalogAdapter)prefetcher.page.catalogListView.getAdapter();
				adapter.refreshItems();
				List<ChapterInfo> list = adapter.items;
				int i;
				for (i = start; i <= end; i++) {
				    ChapterInfo chapter = list.get(i);
				    if (chapter == null || chapter.chapterId == null) {
				        Log.d("NovelContentPage", "catalog response: empty catalog item!!! ");
				    }
				}
			} else if (1 == type) {
				prefetcher.page.showCatalogProgress();
				prefetcher.pause();
				Log.d("NovelContentPage", "send catalog request, interrupt content task ");
			} else if (4 == type) {
				prefetcher.page.showToast(R.string.no_sdcard_free_space_message);
			} else if (6 == type) {
				prefetcher.page.showToast(R.string.no_sdcard_message);
			}
			// This runs after every successful callback, so the type 2 branch refreshes navigation
			// twice.
			prefetcher.page.refreshNavigation();
		} else {
			if (3 == type
					|| 0 == type) {
				// Clearing prefetching keeps the next message 1 from advancing. If the page is
				// waiting on content, its waiting state is ended before the failure status is
				// posted.
				prefetcher.prefetching = false;
				if (prefetcher.page.fetchPending) {
					prefetcher.page.onContentResponse();
					NovelContentPage.onPrefetchFailedEnd(prefetcher.page);
				}
				prefetcher.postStatus(prefetcher.errorMsg, 2);
			} else if (2 == type) {
				ChapterContent chapterContent = (ChapterContent) data;
				Log.d("NovelContentPage", "Prefetch: " + prefetcher.jobIndex);
				// The result of finishIfDone is ignored: the text is still delivered and
				// scheduleNext still runs. Once the job passes its count, the next message 1 posts
				// the done status.
				prefetcher.prefetching = true;

				prefetcher.finishIfDone();
				// Image chapters are not paginated, so null or image content ends the job with
				// failure state 2.
				if (chapterContent == null || chapterContent.isImage) {
					prefetcher.prefetching = false;
					prefetcher.postStatus(prefetcher.errorMsg, 2);
				} else {
					// Uses the copies taken at request time rather than the handler's fields.
					prefetcher.sendChapter(chapterContent.text, novel, chapter);
					prefetcher.scheduleNext();
				}

			} else if (1 == type) {
				prefetcher.prefetching = false;
			} else if (4 == type) {
				prefetcher.page.showToast(R.string.no_sdcard_free_space_message);
			}
		}
	}
}
