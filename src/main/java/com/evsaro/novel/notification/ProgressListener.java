/*
 * Declares one callback, onProgress, taking a position and an amount.
 */
package com.evsaro.novel.notification;

public interface ProgressListener {
    void onProgress(int position, int amount);
}
