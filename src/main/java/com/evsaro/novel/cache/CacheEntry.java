/*
 * One BitmapCache slot: a key, its URL, decoded bitmap and load state, one of five constants.
 * CACHE_SIZE caps the slots BitmapCache keeps before recycling the oldest.
 */
package com.evsaro.novel.cache;

import android.graphics.Bitmap;

final class CacheEntry {
	public static final int IDLE = 0;
	public static final int LOADING = 1;
	public static final int LOADED = 2;
	public static final int DEFAULT = 3;
	public static final int FAILED = 4;
	
	public static final int CACHE_SIZE = 32;
	
	CacheEntry(final BitmapCache owner, final String key, final String url) {
		this.owner = owner;
		this.state = IDLE;
		this.bitmap = null;
		this.key = key;
		this.url = url;
	}
	
	public int state;
	public Bitmap bitmap;
	public String key;
	public String url;
	
	final BitmapCache owner;
}
