/*
 * Caches the views of one novel row and the Novel last bound to it, so NovelAdapter can refill
 * recycled rows and recover the tapped novel.
 */
package com.evsaro.novel.views.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.evsaro.novel.cache.Novel;

public final class NovelViewHolder
{

    ImageView cover;
    TextView coverName;
    TextView coverAuthor;
    TextView novelName;
    TextView author;
    TextView typeLabel;
    TextView type;
    TextView source;
    TextView updateStatus;
    TextView lastUpdate;
    Novel novel;

	@SuppressWarnings("unused")
	final NovelAdapter adapter;

    public NovelViewHolder(NovelAdapter adapter)
    {
        this.adapter = adapter;
    }
}
