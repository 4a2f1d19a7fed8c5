package com.evsaro.novel.features;

import com.evsaro.novel.cache.ChapterInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups downloaded chapters into batches by id; currentIndex caches the last batch touched so
 * consecutive adds to one batch skip the search.
 */
final class DownloadQueue
{
	public ArrayList groups;
	public String bookId;
	public int currentIndex;
	public int lastChapterId = -1;
	final NovelCoverActivity reader;

	public DownloadQueue(NovelCoverActivity paramNovelCoverActivity)
	{
		this.reader = paramNovelCoverActivity;
		this.groups = new ArrayList();
		this.bookId = "";
		this.currentIndex = 0;
	}

	/**
	 * Only batches with pending false are written.
	 */
	public final synchronized void saveAll()
	{
		int size = 0;
		if (this.groups != null)
			size = this.groups.size();
		for (int i = 0; i < size; ++i)
		{
			DownloadBatch newDownloadBatch = (DownloadBatch) groups.get(i);
			if (newDownloadBatch != null && newDownloadBatch.chapters != null && !newDownloadBatch.pending) {
				reader.novelCache.saveChapters(bookId, newDownloadBatch.chapters);
			}
		}
	}

	public final List getChapters(int paramInt)
	{
		List localList = null;
		int size = 0;
		if (this.groups != null)
		{
			size = this.groups.size();
		}
		for (int i = 0; i < size; ++i)
		{
			DownloadBatch localDownloadBatch = (DownloadBatch) this.groups
					.get(i);
			if ((localDownloadBatch == null) || (localDownloadBatch.id != paramInt))
				continue;
			// A lookup also moves the cursor, so a following addChapter for the same id hits the
			// fast path.
			currentIndex = i;
			localList = localDownloadBatch.chapters;
			break;
		}
		return localList;
	}

	public final synchronized void addChapter(int batch,
			ChapterInfo paramChapterInfo)
	{
		// Negative batch ids and null chapters are dropped silently.
		if ((batch < 0) || (paramChapterInfo == null))
		{
			return;
		}
		DownloadBatch localDownloadBatch = null;
		int total = 0;
		if (null != this.groups)
		{
			total = this.groups.size();
		}
		if ((currentIndex < total))
		{
			localDownloadBatch = (DownloadBatch) this.groups.get(currentIndex);
			if (batch != localDownloadBatch.id)
				localDownloadBatch = null;
		}
		if (null == localDownloadBatch)
		{
			int i = 0;
			for (;; ++i)
			{
				if (i >= total)
				{
					localDownloadBatch = null;
					break;
				}
				DownloadBatch downloadBatch = (DownloadBatch) this.groups.get(i);
				if ((downloadBatch != null) && (downloadBatch.id == batch))
				{
					localDownloadBatch = downloadBatch;
					break;
				}
			}
			if (localDownloadBatch == null)
			{
				// Batches made here start not pending, so saveAll writes them.
				localDownloadBatch = new DownloadBatch(this, batch);
				localDownloadBatch.pending = false;
				this.groups.add(localDownloadBatch);
			}
			// index of the found batch, or of the one just appended
			currentIndex = i;
		}
		localDownloadBatch.chapters.add(paramChapterInfo);
	}
}
