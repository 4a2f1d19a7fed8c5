/*
 * Wraps one queued text record until it is written to a file.
 */
package com.evsaro.cache;

/**
 * 暂存数据实体类
 */
final class PendingRecord {
	String text;
	/**
	 * 构造函数
	 */
	PendingRecord(String data) {
		text = data;
	}
}
