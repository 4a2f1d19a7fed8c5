package com.evsaro.util;

import java.util.Iterator;
import java.util.Vector;

/**
 * KeyValueList is a data type that is used to save a list of the key-value
 */
public final class KeyValueList {
	private Vector items; // The element type is KeyValue
	private String joined;

	/**
	 * 构造函数，对items变量进行初始化
	 */
	public KeyValueList() {
		items = null;
	}

	/**
	 * 添加函数，添加对应键值对
	 * 
	 * @param key 关键字
	 * @param value 对应键对应的值
	 */
	public final void put(String key, String value) {
		// A null key throws; an empty key is ignored.
		if (key.length() > 0) {
			if (items == null) {
				items = new Vector();
			}
			final int vlen = items.size();
			// Keys are unique: an existing key has its value replaced and keeps its place.
			for (int i = 0; i < vlen; i++) {
				final KeyValue item = (KeyValue) items.elementAt(i);
				if (item != null && item.getKey().equals(key)) {
					item.setValue(value); // overwrite
					return;
				}
			}
			KeyValue item = new KeyValue(this, key, value);
			items.add(item);
		}
	}

	/**
	 * 修改对应key的值
	 * 
	 * @param key 关键字
	 * @param value 对应键对应的值
	 */
	public final boolean update(String key, String value) {
		boolean update = false;
		if (key.length() > 0 && items != null) {
			final int vlen = items.size();
			for (int i = 0; i < vlen; i++) {
				final KeyValue item = (KeyValue) items.elementAt(i);
				if (item != null && item.getKey().equals(key)) {
					item.setValue(value); // overwrite
					update = true;
					break;
				}
			}
		}
		return update;
	}

	/**
	 * @return 假如items为空，则返回0
	 */
	public final int size() {
		return (items != null) ? items.size() : 0;
	}

	/**
	 * 清空items数据
	 */
	public final void clear() {
		if (items != null) {
			items.clear();
		}
	}

	/**
	 * 获取到指定索引位置的值
	 * 
	 * @param index 索引位置
	 * @return 该位置对应的值
	 */
	public final KeyValue getItem(int index) {
		final int size = (items != null) ? items.size() : 0;
		return (index >= 0 && index < size) ? (KeyValue) items
				.elementAt(index) : null;
	}

	/**
	 * 获取指定关键字对应的项
	 * @param key 指定关键字
	 * @return 关键字对应的项
	 */
	public final KeyValue findByKey(String key) {
		KeyValue fits = null;
		if (items == null) { // nothing has been put yet
			return fits;
		}
		for (Iterator i = items.iterator(); i.hasNext();) {
			final KeyValue item = (KeyValue) i.next();
			if (item.key.equals(key)) {
				fits = item;
				break;
			}
		}
		return fits;
	}
	
	/**
	 * 把所有键值对拼接成字符串，键值之间用split分隔，各项之间用next分隔
	 */
	public final String join(String split, String next) {
		joined = "";
		final int size = (items != null) ? items.size() : 0;
		for (int i = 0; i < size; i++) {
			final KeyValue item = (KeyValue) items.elementAt(i);
			// Separators go only between items; for example, join("=", "&") on a=1 and b=2 gives
			// "a=1&b=2".
			if (joined.length() > 0) {
				joined += next;
			}
			joined += item.getKey() + split + item.getValue();
		}
		return joined;
	}
}
