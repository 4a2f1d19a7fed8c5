/*
 * Opens the image page for the current chapter's source URL and does nothing when no chapter is
 * set.
 */
package com.evsaro.novel.features;

import android.view.View;

final class ImagePageClickListener implements android.view.View.OnClickListener
{
    final NovelContentPage page;

    ImagePageClickListener(NovelContentPage page)
    {
        super();
        this.page = page;
    }

    @Override
    public final void onClick(View view)
    {
        if (page.curChapter != null)
        {
            page.openImagePage(page.curChapter.sourceUrl);
        }
    }

}
