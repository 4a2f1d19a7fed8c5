/*
 * Reads a whole file into a String in the platform default charset with a single read call. It
 * returns null for a null file or when that read comes up short.
 */
package com.evsaro.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public final class FileUtils {
	/**
	 * 读取file文件，并返回String类型的文件内容
	 */
	public static String readFile(File file) throws IOException {
		String content = null;
		if(file != null) {
			int len = (int) file.length();
			byte[] data = new byte[len];
			FileInputStream fis = new FileInputStream(file);
			int size = fis.read(data);
			if(size == len) {
				content = new String(data);
			}
			fis.close();
		}
		return content;
	}
}
