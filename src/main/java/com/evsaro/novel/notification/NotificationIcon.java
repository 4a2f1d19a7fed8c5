/*
 * Describes an icon by an asset base name and an optional file path, and decodes it to a Bitmap on
 * request. A non-empty file path is used first; otherwise the asset named after assetName plus
 * ".png" is read. Decoding uses BitmapCache's shared decode options, and any failure is logged and
 * yields null. clone and copy both return a new instance holding the same two strings.
 */
package com.evsaro.novel.notification;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.evsaro.novel.cache.BitmapCache;
import com.evsaro.util.Logger;

import java.io.InputStream;

public final class NotificationIcon
{
    private String assetName;
    private String filePath;
    
    @Override
    public final Object clone()
    {
        return this.copy();
    }

    public NotificationIcon(final String assetName, final String filePath)
    {
        this.assetName = assetName;
        this.filePath = filePath;
    }
    
    public final NotificationIcon copy()
    {
        return new NotificationIcon(this.assetName, this.filePath);
    }

    public final String getAssetName()
    {
        return this.assetName;
    }
    
    public final Bitmap loadBitmap(Context c)
    {
        Bitmap bitmap = null;
        
        try
        {
            if (!TextUtils.isEmpty(this.filePath))
            {
                bitmap = BitmapFactory.decodeFile(this.filePath, BitmapCache.decodeOptions);
            }
            else
            {
                // For example, assetName "star" opens the asset "star.png"; a null assetName opens
                // "null.png".
                String fileName = this.assetName + ".png";
                InputStream is = c.getAssets().open(fileName);
                bitmap = BitmapFactory.decodeStream(is, null, BitmapCache.decodeOptions);
                is.close();
            }
        }
        catch (Exception e)
        {
            Logger.debug(e.toString());
            e.printStackTrace();
            bitmap = null;
        }
        
        return bitmap;
    }
    
    public final String getFilePath()
    {
        return this.filePath;
    }
}
