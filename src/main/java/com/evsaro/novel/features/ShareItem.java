/*
 * One share target: its display label, the package its intent is limited to, and its icon.
 */
package com.evsaro.novel.features;

import android.graphics.drawable.Drawable;

final class ShareItem {
    String label;
    String packageName;
    Drawable icon;
    final SettingsFragment owner;

    ShareItem(SettingsFragment settingsFragment) {
        owner = settingsFragment;
    }
}
