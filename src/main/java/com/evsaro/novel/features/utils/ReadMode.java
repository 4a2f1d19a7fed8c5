package com.evsaro.novel.features.utils;

/**
 * Saved by ordinal, so new modes must go at the end.
 */
public enum ReadMode {
    EModeNormal, EModeNight, EModeDaytime
}
