/*
 * Callback receiving a version check's result code and the server's notice text.
 */
package com.evsaro.novel.features.utils;

public interface VersionListener {

    public void onResult(int status, String info);

}
