/*
 * Groups the widgets of a book's detail area so they are looked up once and then reused; only the
 * owning cover page is set at construction.
 */
package com.evsaro.novel.features;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class BookViewHolder
{
	TextView author;
	Button actionButton;
	TextView actionText;
	TextView category;
	ImageView cover;
	LinearLayout bottomBar;
	TextView summary;
	TextView latestChapter;
	TextView rating;
	TextView readCount;
	TextView title;
	TextView wordCount;
	TextView updateTime;
	final NovelCoverActivity coverPage;

	BookViewHolder(NovelCoverActivity coverPage)
	{
		this.coverPage = coverPage;
	}
}
