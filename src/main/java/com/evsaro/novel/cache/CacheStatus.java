/*
 * Answer of BitmapCache.getStatus: not available yet, default cover, or cached.
 */
package com.evsaro.novel.cache;

public enum CacheStatus {
	ENotExists,
	EDefault,
	ECached
}
