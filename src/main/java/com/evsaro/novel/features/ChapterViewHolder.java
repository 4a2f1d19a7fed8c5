package com.evsaro.novel.features;

import android.widget.TextView;

/**
 * Row view holder kept as the tag of a chapter row so reused rows skip findViewById.
 */
final class ChapterViewHolder
{
	TextView chapterName;
	final NovelCoverActivity reader;

	private ChapterViewHolder(NovelCoverActivity paramNovelCoverActivity)
	{
		this.reader = paramNovelCoverActivity;
	}

	ChapterViewHolder(NovelCoverActivity paramNovelCoverActivity, byte paramByte)
	{
		this(paramNovelCoverActivity);
	}
}
