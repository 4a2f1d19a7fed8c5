/*
 * Forwards NovelCacheManager chapter-load events to NovelCoverActivity. Event 2 tries to open the
 * reader, 3 posts MSG_CONTENT_LOAD_FAILED to the page's handler, and 4 and 6 show storage toasts.
 */
package com.evsaro.novel.features;

import com.evsaro.novel.R;
import com.evsaro.novel.cache.ChapterCallback;

final class NovelCacheCallback implements ChapterCallback {
    final NovelCoverActivity activity;

    NovelCacheCallback(NovelCoverActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(int event, Object data, boolean isListRequest) {
        // Every event is dropped while the page carries FLAG_MASK_DETECTED_NOVEL, which
        // onDismissed sets. Other event numbers, and the data and isListRequest arguments, are
        // ignored.
        if (!activity.hasFlag(NovelCoverActivity.FLAG_MASK_DETECTED_NOVEL)) {
            if (event == 2) {
                this.activity.openReaderIfReady();
            } else if (event == 3) {
                activity.handler.sendMessage(activity.handler.obtainMessage(NovelCoverActivity.MSG_CONTENT_LOAD_FAILED));
            } else if (event == 4) {
                activity.showToast(R.string.no_sdcard_free_space_message);
            } else if (6 == event) {
                activity.showToast(R.string.no_sdcard_message);
            }
        }
    }
}
