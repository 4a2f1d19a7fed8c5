/*
 * Map of at most 32 entries in access order, so reads as well as writes mark an entry as recently
 * used.
 */
package com.evsaro.novel.cache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 缓存LRU管理对象。
 * 
 * 
 */
final class LruEntryMap extends LinkedHashMap {
	/** 最大值 */
	private final int maxSize;

	/** 构造函数。 */
	public LruEntryMap() {
		// Capacity 33 with load factor 1.0 lets the map briefly hold a 33rd entry before the
		// eldest is evicted.
		super(32 + 1, 1.0F, true);
		maxSize = 32;
	}

	/** 超过最大值时移除最老的条目。 */
	@Override
	protected final boolean removeEldestEntry(Map.Entry entry) {
		// 超过最大值时移出最老的条目。
		return super.size() > maxSize;
	}
}
