package com.evsaro.novel.features.utils;

/**
 * The ordinal is the index into AppState's dialog list, so this order must match registration.
 */
public enum DialogType {
    EProgress, EFeedback, EMenu
}
