/*
 * Runs a chapter prefetch job on the given looper. Message 5 starts a job from the page's current
 * chapter. Each message 1 advances one chapter, loads its content from the novel cache and hands
 * it to the page as a paginated chapter, until prefetchCount chapters are covered. When the next
 * chapter has no id, the job pauses and requests a catalog range, and CatalogLoadListener or
 * PageLoadListener resumes it from its callback. Message 2 fills missing catalog rows around the
 * visible list, 7 resets progress and 4 drops queued messages. Status goes out through postStatus
 * with state 0 (in progress), 1 (done) or 2 (failure).
 */
package com.evsaro.novel.features;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.evsaro.novel.R;
import com.evsaro.novel.cache.ChapterContent;
import com.evsaro.novel.cache.ChapterInfo;
import com.evsaro.novel.cache.Novel;
import com.evsaro.novel.features.utils.AppConfig;

import java.util.List;

final class PrefetchHandler extends Handler {
	final NovelContentPage page;

	/**
	 * Target chapter count for the job, taken from page.prefetchMax by message 5.
	 */
	int prefetchCount;
	/**
	 * Chapters advanced in the current job: 0 at the start, incremented by message 1 only while
	 * prefetching is true.
	 */
	int jobIndex;
	ChapterInfo currentChapter;
	ChapterInfo previousChapter;
	Novel novel;
	String errorMsg;
	String progressMsg;
	String emptyMsg;
	String doneMsg;
	String statusMsg;

	/**
	 * When false, the next message 1 checks currentChapter again instead of advancing. It is
	 * cleared while a load or catalog request is pending, or after a failure.
	 */
	boolean prefetching;
	/**
	 * Set while a catalog request is outstanding; it blocks scheduleNext and sendChapter.
	 */
	boolean paused;
	/**
	 * Allows one catalog request per job: set by message 5 and cleared by any CatalogLoadListener
	 * reply.
	 */
	boolean canLoadCatalog;
	/**
	 * Highest jobIndex reported as progress. It is kept across jobs started from the same novel
	 * and chapter objects.
	 */
	int cacheCount;
	/**
	 * Compared by reference in message 5 to decide whether cacheCount carries over to the new job.
	 */
	ChapterInfo lastChapter;
	Novel lastNovel;

	public PrefetchHandler(NovelContentPage page, Looper looper) {
		super(looper);

		this.prefetchCount = 20;
		this.jobIndex = 0;
		this.currentChapter = null;
		this.previousChapter = null;
		this.novel = null;
		this.prefetching = true;
		this.paused = false;
		this.canLoadCatalog = true;
		this.cacheCount = 0;
		this.lastChapter = null;
		this.lastNovel = null;
		this.page = page;
		this.errorMsg = page.getString(R.string.prefetch_error_toast);
		this.progressMsg = page.getString(R.string.prefetch_chapter_ing);
		this.emptyMsg = page.getString(R.string.finished);
		this.doneMsg = page.getString(R.string.finished);
		this.statusMsg = "";
	}

	public final void pause() {
		paused = true;
	}
	
	public final void resume() {
		paused = false;
	}

	final void scheduleNext() {
		if (!paused) {
			sendMessage(obtainMessage(1));
		}
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1: // fetch the next chapter of the prefetch job
			if (prefetching) {
				jobIndex++;
				previousChapter = currentChapter;
				currentChapter = page.getNextChapter(
						currentChapter);
			}
			Log.d("NovelContentPage", "Dump job index: " + jobIndex
					+ " count: " + prefetchCount);
			// With prefetchCount 20, the 21st advance lands here. currentChapter goes back to the
			// last chapter in range so the done status names it.
			if (jobIndex > prefetchCount) {
				currentChapter = previousChapter;
				postStatus(doneMsg, 1);
			} else if (currentChapter == null
					|| currentChapter.chapterId == null) {
				if (jobIndex <= prefetchCount) {
					Log.d("NovelContentPage",
							"catalog not complete when get content, need to prefetch catalog first");
					// canLoadCatalog becomes false once any catalog reply arrives, so a second hole
					// in the catalog reports failure instead of looping on catalog loads.
					if (!canLoadCatalog) {
						Log.d("NovelContentPage",
								"catalog still empty, stop trying");
						postStatus(errorMsg, 2);
					} else {
						prefetching = false;
						paused = true;
						CatalogLoadListener listener = new CatalogLoadListener(
								this);
						// Example: a current chapter at index 40 with jobIndex 3 requests 42 to
						// 62. If page.curChapter is null, nothing is requested and the job stays
						// paused.
						if (page.curChapter != null) {
							int startId = ChapterInfo
									.toChapterIndex(page.curChapter.chapterId)
									+ jobIndex - 1;
							int endId = startId + prefetchCount;
							page.novelCache.cancelPending();
							page.novelCache.requestChapterList(novel.novelId, startId,
									endId, listener);
						}
					}
				}
			} else if (jobIndex <= prefetchCount) {
				Log.d("NovelContentPage", "Prefetch progress: " + jobIndex);
				// Progress is posted only once jobIndex reaches the stored cacheCount, so
				// rerunning a job for the same chapter stays silent until it passes earlier
				// progress.
				if (jobIndex <= prefetchCount && jobIndex >= cacheCount) {
					cacheCount = jobIndex;
					postStatus(progressMsg, 0);
				}
				Log.d("NovelContentPage", "Prefetch chapter: "
						+ currentChapter.title);
				// Chapters the flipper already holds are skipped without loading.
				if (page.pageFlipper.hasPage(currentChapter.chapterId)) {
					Log.d("NovelContentPage", "chapter exists in buffer");
					prefetching = true;
					scheduleNext();
				} else {
					ChapterContent chapterContent = null;
					// Offline, no listener is passed, so only the returned content counts. Online,
					// the listener gets copies so its callback can deliver the chapter later.
					if (!AppConfig.isNetworkAvailable()) {
						chapterContent = page.novelCache.loadChapterContent(
								novel.novelId, currentChapter.chapterId, true,
								null);
					} else {
						PageLoadListener listener = new PageLoadListener(this);
						listener.novel = novel;
						listener.chapter = new ChapterInfo(currentChapter);
						chapterContent = page.novelCache.loadChapterContent(
								novel.novelId, currentChapter.chapterId, true,
								listener);
					}

					// scheduleNext only queues the next advance, which runs after this message
					// finishes. The current chapter is therefore sent first.
					if (chapterContent != null && !chapterContent.isImage) {
						scheduleNext();
						finishIfDone();
						sendChapter(chapterContent.text, novel, currentChapter);
					} else {
						prefetching = false;
						if (!AppConfig.isNetworkAvailable()) {
							postStatus(errorMsg, 2);
						}
					}
				}
			}
			break;
		case 2: // load missing catalog items around the visible range
			if (page.catalogListView != null && novel != null && novel.novelId != null) {
				int start, end, count, i;
				boolean fetchCatalog = false;

				start = page.catalogListView.getFirstVisiblePosition();
				end = page.catalogListView.getLastVisiblePosition();
				count = page.catalogListView.getCount();
				CatalogAdapter adapter = (CatalogAdapter)page.catalogListView.getAdapter();
				adapter.refreshItems();
				List<ChapterInfo> list = adapter.items;
				for (i = start; i <= end; i++) {
					ChapterInfo chapter = list.get(i);
					if (chapter == null) {
						fetchCatalog = true;
						break;
					}
					if (chapter.chapterId == null) {
						fetchCatalog = true;
						break;
					}
				}
				if (fetchCatalog) {
					if (!AppConfig.isNetworkAvailable()) {
						page.showToast(R.string.no_avail_network);
					} else {
						// The request is widened by 10 rows each way and clamped to the list.
						// Example: rows 5 to 12 visible out of 30 gives 0 to 22.
						start = (start - 10 >= 0) ? start - 10 : 0;
						end = (end + 10 < count) ? end + 10 : count - 1;
						Log.d("NovelContentPage", "get catalog start: " + start
								+ " end: " + end);
						// Any pending cache request is cancelled first, so only this range's reply
						// drives the listener.
						page.novelCache.cancelPending();
						page.novelCache.requestChapterList(novel.novelId, start, end,
								new PageLoadListener(this));
					}
				}
			}
			break;
		case 5: // start a new prefetch job from the current chapter
			// Reference comparison: progress carries over only while the page keeps the same novel
			// and chapter objects.
			if (lastNovel != page.curNovel
					|| lastChapter != page.curChapter) {
				cacheCount = 0;
				lastNovel = page.curNovel;
				lastChapter = page.curChapter;
			}
			prefetchCount = page.prefetchMax;
			novel = new Novel(page.curNovel);
			currentChapter = new ChapterInfo(page.curChapter);
			jobIndex = 0;
			prefetching = true;
			paused = false;
			canLoadCatalog = true;

			// A prefetchMax of 0 ends at once. A count already covered by cacheCount reports done
			// without loading anything.
			if (prefetchCount == 0) {
				postStatus(emptyMsg, 1);
			} else if (prefetchCount <= cacheCount) {
				postStatus(doneMsg, 1);
			} else {
				postStatus(progressMsg, 0);
				scheduleNext();
			}
			break;
		case 7: // reset the prefetch progress
			cacheCount = 0;
			break;
		case 4: // cancel pending tasks
			// Only queued messages are removed; a message already being handled runs to the end.
			removeMessages(1);
			removeMessages(2);
			removeMessages(3);
			break;
		}
	}

	/**
	 * Queued, so cacheCount is cleared on the handler's thread, in order with other messages.
	 */
	final void resetProgress() {
		sendMessage(obtainMessage(7));
	}

	final boolean finishIfDone() {
		if (prefetchCount <= cacheCount) {
			Log.d("NovelContentPage", "Prefetch job done..");
			postStatus(doneMsg, 1);
			return true;
		}
		return false;
	}

	final void postStatus(String text, int state) {
		Log.d("NovelContentPage", "CacheCount: " + cacheCount);
		int total = prefetchCount;
		// Shown progress is capped at the total. Example: prefetchCount 20 and cacheCount 25 show
		// 20 of 20.
		int cacheCount = prefetchCount <= this.cacheCount ? prefetchCount : this.cacheCount;
		PrefetchProgress progress = new PrefetchProgress(page);
		progress.start = cacheCount;
		progress.end = total;
		progress.text = text;
		progress.state = state;
		// For failure status, state 2, the previous chapter is named, since the current one is the
		// one that could not be loaded.
		if (state == 2 && previousChapter != null
				&& previousChapter.title != null) {
			progress.chapterTitle = previousChapter.title;
		} else if (currentChapter != null && currentChapter.title != null) {
			progress.chapterTitle = currentChapter.title;
		} else {
			progress.chapterTitle = "";
		}
		NovelContentPage.sendStatus(page, progress);
	}

	final void sendChapter(String content, Novel novel, ChapterInfo chapter) {
		// Content arriving while paused is discarded, not queued.
		if (!paused) {
			PrefetchedChapter prefetched = new PrefetchedChapter(page);
			prefetched.novel = novel;
			prefetched.chapter = chapter;
			// With either value null, the chapter is not paginated and nothing reaches the page.
			if (chapter != null && novel != null) {
				prefetched.data = page.pageFlipper.getFlipHelper().createPager(content,
						chapter.title, chapter.chapterId);
				NovelContentPage.sendChapter(page, prefetched);
			} else {
				Log.d("NovelContentPage", "Please check: null pointer!!");
			}
		}
	}
}
