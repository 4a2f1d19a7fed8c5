package com.evsaro.novel.features.utils;

/**
 * Ordinals are saved in preferences, so reordering changes what stored values mean.
 */
public enum AutoBufferMode {
    EWifiOnly, EAlwaysOn, EDisable
}
