/*
 * Caches one app row's icon, name and description views; AppListAdapter stores it in the row's tag
 * so the row can be reused.
 */
package com.evsaro.novel.features;

import android.widget.ImageView;
import android.widget.TextView;

final class AppItemHolder {
    ImageView icon;
    TextView name;
    TextView description;
    final AppSquareActivity owner;

    AppItemHolder(AppSquareActivity appSquareActivity) {
        owner = appSquareActivity;
    }
}
