/*
 * Holds one queued request for the cache manager: either a chapter-content request carrying novel,
 * chapter and save flag, or a chapter-list request carrying only a novel id.
 */
package com.evsaro.novel.cache;

final class CacheTask {
    CacheTask(NovelCacheManager cacheManager, Novel novel, ChapterInfo chapter, boolean saveToCache, ChapterCallback callback) {
        this.cacheManager = cacheManager;
        this.novel = novel;
        this.chapter = chapter;
        this.saveToCache = saveToCache;
        this.callback = callback;
        this.isListRequest = false;
    }

    CacheTask(NovelCacheManager cacheManager, String novelId, ChapterCallback callback) {
        this.cacheManager = cacheManager;
        this.novelId = novelId;
        this.callback = callback;
        this.isListRequest = true;
    }

    final NovelCacheManager cacheManager;
    public Novel novel;
    public ChapterInfo chapter;
    public boolean saveToCache;
    public ChapterCallback callback;
    /**
     * Set by the constructor; onData passes it to the callback and uses it to decide whether
     * missing content forces state 3.
     */
    public boolean isListRequest;
    public String novelId;
}
