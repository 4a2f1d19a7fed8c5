package com.evsaro.util;

/**
 * KeyValue数据从属性类
 */
public final class KeyValue {
	private String value; // The attribute value
	/**
	 * Set once at creation; the list does not use it for lookups.
	 */
	final KeyValueList owner; // stored in the owning object
	/**
	 * Package-visible so KeyValueList.findByKey can compare it directly; put never changes it.
	 */
	String key; // The attribute key

	/**
	 * 构造函数
	 * 
	 * @param owner 此数据从属的对象
	 * @param key 属性关键字
	 * @param value 属性值
	 */
	public KeyValue(KeyValueList owner, String key, String value) {
		this.owner = owner;
		this.key = key;
		this.value = value;
	}

	/**
	 * @return String_关键字
	 */
	public final String getKey() {
		return key;
	}

	/**
	 * @return String_属性值
	 */
	public final String getValue() {
		return value;
	}

	/**
	 * 设置属性值
	 * 
	 * @param value 属性值
	 */
	public final void setValue(String value) {
		this.value = value;
	}
}
