/*
 * Holds the label and radio button views of one option row in SettingsFragment.
 */
package com.evsaro.novel.features;

import android.widget.RadioButton;
import android.widget.TextView;

final class OptionItemHolder {
    TextView label;
    RadioButton radio;
    final SettingsFragment owner;

    OptionItemHolder(SettingsFragment settingsFragment)
    {
        owner = settingsFragment;
    }
}
