package com.evsaro.novel.service;

import android.app.IntentService;
import android.content.Intent;

import com.evsaro.novel.cache.NovelCacheManager;

public class ClearExpiredDataService extends IntentService {

    public ClearExpiredDataService() {
        super(ClearExpiredDataService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the IntentService worker thread; the cache manager deletes expired chapters only when
        // getInstance returns one.
        NovelCacheManager cacheManager = NovelCacheManager.getInstance(this);
        if (cacheManager != null) {
            cacheManager.deleteExpiredChapters();
        }
    }
}
