/*
 * Collects one book's chapters into batches keyed by id. It remembers the index of the last batch
 * used, so a run of addChapter calls for the same batch skips the search. saveAll passes every
 * non-pending batch to the cover page's novel cache under bookId. getChapters finds a batch by id,
 * moves currentIndex to it and returns its live chapter list, or null if no batch matches.
 */
package com.evsaro.novel.features;

import com.evsaro.novel.cache.ChapterInfo;

import java.util.ArrayList;
import java.util.List;

final class DownloadQueue
{
	public ArrayList groups;
	public String bookId;
	public int currentIndex;
	/**
	 * The cover page's message handler reads this to choose the section label, as shownBatchId /
	 * 100.
	 */
	public int shownBatchId = -1;
	final NovelCoverActivity coverPage;

	public DownloadQueue(NovelCoverActivity coverPage)
	{
		this.coverPage = coverPage;
		this.groups = new ArrayList();
		this.bookId = "";
		this.currentIndex = 0;
	}

	public final synchronized void saveAll()
	{
		int size = 0;
		if (this.groups != null)
			size = this.groups.size();
		for (int i = 0; i < size; ++i)
		{
			DownloadBatch batch = (DownloadBatch) groups.get(i);
			if (batch != null && batch.chapters != null && !batch.pending) {
				coverPage.novelCache.saveChapters(bookId, batch.chapters);
			}
		}
	}

	public final List getChapters(int batchId)
	{
		List chapters = null;
		int size = 0;
		if (this.groups != null)
		{
			size = this.groups.size();
		}
		for (int i = 0; i < size; ++i)
		{
			DownloadBatch batch = (DownloadBatch) this.groups
					.get(i);
			if ((batch == null) || (batch.id != batchId))
				continue;
			currentIndex = i;
			chapters = batch.chapters;
			break;
		}
		return chapters;
	}

	public final synchronized void addChapter(int batchId,
			ChapterInfo chapter)
	{
		if ((batchId < 0) || (chapter == null))
		{
			return;
		}
		DownloadBatch batch = null;
		int total = 0;
		if (null != this.groups)
		{
			total = this.groups.size();
		}
		// Fast path: the batch at currentIndex is reused if its id matches. A mismatch falls
		// through to a full search.
		if ((currentIndex < total))
		{
			batch = (DownloadBatch) this.groups.get(currentIndex);
			if (batchId != batch.id)
				batch = null;
		}
		if (null == batch)
		{
			int i = 0;
			for (;; ++i)
			{
				if (i >= total)
				{
					batch = null;
					break;
				}
				DownloadBatch downloadBatch = (DownloadBatch) this.groups.get(i);
				if ((downloadBatch != null) && (downloadBatch.id == batchId))
				{
					batch = downloadBatch;
					break;
				}
			}
			if (batch == null)
			{
				// Batches created here are not pending, so saveAll will write them.
				batch = new DownloadBatch(this, batchId);
				batch.pending = false;
				this.groups.add(batch);
			}
			// index of the found batch, or of the one just appended
			currentIndex = i;
		}
		batch.chapters.add(chapter);
	}
}
