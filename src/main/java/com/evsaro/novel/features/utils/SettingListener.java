package com.evsaro.novel.features.utils;

public interface SettingListener {

    /**
     * The setting arrives as a bare int, and its meaning is up to the caller.
     */
    public void applySetting(int setting);

}
