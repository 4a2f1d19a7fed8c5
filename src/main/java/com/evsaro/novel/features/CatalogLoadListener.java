/*
 * Handles replies to the catalog range request that PrefetchHandler makes when its next chapter
 * has no id. Every call clears canLoadCatalog. Only successful calls act further: each log message
 * marks its type, which resumes, pauses or continues the prefetch job, or shows a storage toast.
 */
package com.evsaro.novel.features;

import android.util.Log;

import com.evsaro.novel.R;
import com.evsaro.novel.cache.ChapterCallback;

final class CatalogLoadListener implements ChapterCallback {
	final PrefetchHandler prefetcher;
    
    CatalogLoadListener(PrefetchHandler prefetcher) {
    	this.prefetcher = prefetcher;
    }

    @Override
    public final void onResult(int type, Object data, boolean success) {
        prefetcher.canLoadCatalog = false;
        
        // Nothing beyond the flag reset happens when success is false.
        if (success) {
            if (3 == type
                    || 0 == type) {
                prefetcher.resume();
                prefetcher.postStatus(prefetcher.errorMsg, 2);
                Log.d("NovelContentPage", "get catalog error, resume content task ");
            } else if (2 == type) {
            	// Resume must come before scheduleNext, because scheduleNext posts nothing while
            	// paused. Since prefetching was cleared before the request, the rerun of message 1
            	// checks the same chapter again instead of advancing.
            	prefetcher.resume();
            	prefetcher.scheduleNext();
                Log.d("NovelContentPage", "get catalog response, resume content task ");
            } else if (1 == type) {
            	// Pausing also makes sendChapter drop any content that arrives while the catalog
            	// request is outstanding.
            	prefetcher.pause();
                Log.d("NovelContentPage", "send catalog request, interrupt content task ");
            } else if (4 == type) {
            	prefetcher.page.showToast(R.string.no_sdcard_free_space_message);
            }
        }
    }
}
