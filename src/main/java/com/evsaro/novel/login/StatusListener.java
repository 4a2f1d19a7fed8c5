/*
 * Callback through which LoginManager.notifyStatus hands an integer status to each registered
 * listener.
 */
package com.evsaro.novel.login;

public interface StatusListener
{
    void onStatusChanged(int status);
}
