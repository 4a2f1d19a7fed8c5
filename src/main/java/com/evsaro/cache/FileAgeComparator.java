/*
 * Orders File objects newest first by subtracting a's last-modified time from b's.
 */
package com.evsaro.cache;

import java.io.File;
import java.util.Comparator;

/**
 * 文件时间比较类
 */
final class FileAgeComparator implements Comparator {
	@Override
	public final int compare(Object a, Object b) {
		long diff = ((File) b).lastModified() - ((File) a).lastModified();
		return diff > 0 ? 1 : (diff < 0 ? -1 : 0);
	}
}
