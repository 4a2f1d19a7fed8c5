package com.evsaro.novel.cache;

/**
 * data is a ChapterContent for content requests and always null for list requests.
 */
public interface ChapterCallback {
    /**
     * Reports the state of a request, with its result if there is one.
     */
    void onResult(int state, Object data, boolean isListRequest);
}
