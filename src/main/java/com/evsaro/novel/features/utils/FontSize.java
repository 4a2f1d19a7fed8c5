package com.evsaro.novel.features.utils;

/**
 * Stored by ordinal; an unknown stored number throws on read.
 */
public enum FontSize {
    EFontSmall, EFontNormal, EFontLarge
}
