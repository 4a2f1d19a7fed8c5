/*
 * Receives the Novel whose row was tapped in a NovelAdapter list.
 */
package com.evsaro.novel.views.adapter;

import com.evsaro.novel.cache.Novel;

public abstract interface NovelClickListener
{
    public abstract void onNovelClick(Novel novel);
}
