/*
 * Callback through which BitmapCache delivers each key's finished cover.
 */
package com.evsaro.novel.cache;

import android.graphics.Bitmap;

public interface BitmapListener {
	public void onBitmapLoaded(final String key, final Bitmap bitmap);
}
