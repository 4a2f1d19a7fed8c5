/*
 * Wraps URL encoding and decoding in the platform default charset, reads a stream into text line
 * by line, and decodes bytes with a named charset.
 */
package com.evsaro.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * 字符串工具类，负责URL编码解码以及其他常用工具
 */
public final class StringUtils {
	/**
	 * URL编码
	 */
	public static String urlEncode(String code) {
		return URLEncoder.encode(code);
	}

	/**
	 * URL解码
	 */
	public static String urlDecode(String code) {
		return URLDecoder.decode(code);
	}
	
	/**
	 * 把网络流数据转化为String字符串
	 */
	public static String readStream(InputStream input) {
		InputStreamReader isr = null;
		String sLine = null;
		StringBuilder returnBuf = new StringBuilder();
		try {
			if (input == null) {
				return "";
			}
			isr = new InputStreamReader(input);
			BufferedReader br = new BufferedReader(isr, 4096);
			// 按行读取
			while ((sLine = br.readLine()) != null) {
				// readLine strips CR and LF, so "a\r\nb" becomes "a\nb\n", with a trailing newline
				// added. The stream is not closed here.
				returnBuf.append(sLine + "\n");
			}
		} catch (IOException e) {
			// A failure mid-read still returns the lines read so far.
			e.printStackTrace();
		}
		return returnBuf.toString();
	}

	/**
	 * byte字节流转String字符串
	 * @param b byte[]_byte数组
	 * @param enc String_字符集
	 * @return String_最终结果
	 */
	public static String bytesToString(byte[] b, String enc) {
		String text = null;
		try {
			// Null bytes or an unsupported charset name yield null.
			if (b != null) {
				text = new String(b, enc);
			}
		}catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return text;
	}
}
