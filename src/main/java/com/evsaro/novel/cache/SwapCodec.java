/*
 * Turns a string into bytes and swaps each adjacent byte pair, and reverses this on decode. The
 * swap is its own inverse, so decode(encode(s)) gives back s under the same default charset.
 */
package com.evsaro.novel.cache;

import android.text.TextUtils;

/**
 * 交换编码解码器
 * 
 */
final class SwapCodec
{
	/** 编码缓冲区 */
	private byte[] bytes;

	public SwapCodec(String str) {
		if (!TextUtils.isEmpty(str)) {
			bytes = str.getBytes();
		}
	}

	/**
	 * Uses the platform default charset; null or empty input returns null.
	 */
	public static byte[] encode(String str) {
		byte[] ret = null;
		if (!android.text.TextUtils.isEmpty(str)) {
			ret = str.getBytes();
			ret = swapBytePairs(ret);
		}
		return ret;
	}

	public static String decode(byte[] bytes) {
		String ret = null;
		if (bytes != null && bytes.length>0)
		{
			// The caller's array is swapped in place, so it is left changed after decode returns.
			bytes = swapBytePairs(bytes);
			ret = new String(bytes);
		}
		return ret;

	}

	/**
	 * 交换数组中相邻的数据项
	 *  
	 */
	private static byte[] swapBytePairs(byte[] bytes) {
		// Works on the passed array and returns it; null or empty input returns null.
		byte[] ret = null;
		int len = 0;
		int max = 0;

		if (bytes != null && bytes.length>0) {
			len = bytes.length;
			// An odd length leaves the last byte in place: length 5 gives max 4, so pairs 0-1 and
			// 2-3 swap and {1,2,3,4,5} becomes {2,1,4,3,5}.
			max = len - (len%2 == 0 ? 0: 1);
			byte temp = 0;
			for (int i = 0; i < max; i += 2) {
				temp = bytes[i];
				bytes[i] = bytes[i+1];
				bytes[i+1] = temp;
			}
			ret = bytes;
		}
		return ret;
	}
}
