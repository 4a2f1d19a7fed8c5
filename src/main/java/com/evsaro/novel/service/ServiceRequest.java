/*
 * Message payload for the service: an action code, with the novel, the chapter entry and the ready
 * flag left empty by the factory for callers to fill.
 */
package com.evsaro.novel.service;

import com.evsaro.novel.cache.ChapterInfo;
import com.evsaro.novel.cache.Novel;

public final class ServiceRequest {
    public int action;
    public Novel novel;
    public ChapterInfo cacheEntry;
    public boolean ready = false;

    public static ServiceRequest create(int action) {
        return new ServiceRequest(action);
    }

    private ServiceRequest(int action) {
        this.action = action;
        this.novel = null;
        this.cacheEntry = null;
    }
}
