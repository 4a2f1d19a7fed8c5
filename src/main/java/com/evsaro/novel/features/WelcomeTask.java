/*
 * Restores the novel cache off the main thread for WelcomeActivity, then marks the cache as
 * initialised and schedules message 1025 so that the splash lasts at least two seconds in total.
 */
package com.evsaro.novel.features;

import android.os.AsyncTask;

import com.evsaro.novel.cache.NovelCacheManager;
import com.evsaro.novel.features.utils.ReaderSettings;

final class WelcomeTask extends AsyncTask {
    final WelcomeActivity activity;
    final ReaderSettings settings;

    WelcomeTask(WelcomeActivity welcomeActivity, ReaderSettings readerSettings) {
        this.activity = welcomeActivity;
        this.settings = readerSettings;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        NovelCacheManager cacheManager = NovelCacheManager.getInstance(activity.getContext());
        if (cacheManager != null) {
            cacheManager.restoreCache();
        }
        return null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        // Marked before 1025 is scheduled, even when no cache manager was available to restore.
        settings.markCacheInitialized();
        // Time elapsed since onFirstInit recorded startTime. For example, 600 ms elapsed gives a
        // delay of 1400, and 2500 ms elapsed gives a delay of 0.
        int duration = (int) (System.currentTimeMillis() - activity.startTime);
        // keep the welcome screen visible for at least two seconds
        activity.dispatchMessage(1025, null, duration < 2000 ? 2000 - duration : 0);
    }
}
