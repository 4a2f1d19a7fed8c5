/*
 * Caches the icon and label views of one share row; ShareAdapter keeps it in the row's tag.
 */
package com.evsaro.novel.features;

import android.widget.ImageView;
import android.widget.TextView;

final class ShareItemHolder {
    ImageView icon;
    TextView label;
    final SettingsFragment owner;

    ShareItemHolder(SettingsFragment settingsFragment)
    {
        owner = settingsFragment;
    }
}
