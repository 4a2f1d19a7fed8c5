package com.evsaro.novel.features;

import android.widget.RadioButton;
import android.widget.TextView;

final class RadioItemHolder2 {
    TextView label;
    RadioButton radio;
    final SettingsFragment owner;

    RadioItemHolder2(SettingsFragment settingsFragment)
    {
        owner = settingsFragment;
    }
}
