/*
 * Transports report read progress and each request's final data and state.
 */
package com.evsaro.network;

interface TaskObserver {

    void onProgress(final NetworkRequest task);
    void onResult(final NetworkRequest task, final byte[] rawData, int state);
    
}
