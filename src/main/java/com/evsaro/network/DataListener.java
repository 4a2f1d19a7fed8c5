/*
 * Callback receiving data for a request, plus the request's type and state.
 */
package com.evsaro.network;

public interface DataListener {

    void onData(final byte[] data, int id, int state);

}
