/*
 * Keeps a chapter row's name view, stored as the row's tag.
 */
package com.evsaro.novel.features;

import android.widget.TextView;

final class ChapterViewHolder
{
	TextView chapterName;
	final NovelCoverActivity coverPage;

	ChapterViewHolder(NovelCoverActivity coverPage)
	{
		this.coverPage = coverPage;
	}
}
