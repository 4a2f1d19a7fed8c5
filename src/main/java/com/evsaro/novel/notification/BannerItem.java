/*
 * Holds one app entry built by ExAppCache and decodes its icon on demand.
 */
package com.evsaro.novel.notification;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.InputStream;

import com.evsaro.novel.cache.BitmapCache;
import com.evsaro.util.Logger;

// Recommended app entry: order key, icon path, name, link and description.

public final class BannerItem {
    /**
     * Also names the fallback asset icon "<key>.png" when iconPath is empty.
     */
    private String key;
    private String iconPath;
    private String name;
    private String link;
    private String description;

    public BannerItem(String key, String iconPath, String name, String link, String desc) {
        this.key = key;
        this.iconPath = iconPath;
        this.name = name;
        this.link = link;
        this.description = desc;
    }

    /**
     * Decodes the file at iconPath with BitmapCache.decodeOptions; when iconPath is empty it
     * decodes the asset instead. Any exception, such as a missing file, gives null.
     */
    public final Bitmap loadIcon(Context context) {
        Bitmap image = null;

        try {
            if (!TextUtils.isEmpty(iconPath)) {
                image = BitmapFactory.decodeFile(iconPath, BitmapCache.decodeOptions);
            } else {
                // For example, key "3" opens the asset "3.png".
                String iconName = key + ".png";
                InputStream is = context.getAssets().open(iconName);
                image = BitmapFactory.decodeStream(is, null, BitmapCache.decodeOptions);
                is.close();
            }
        } catch (Exception e) {
            Logger.debug(e.toString());
            e.printStackTrace();
            image = null;
        }
        return image;
    }

    public final String getName() {
        return name;
    }

    public final String getLink() {
        return link;
    }

    public final String getDescription() {
        return description;
    }

    public final String getIconPath() {
        return iconPath;
    }
}
