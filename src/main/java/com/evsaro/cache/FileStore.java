/*
 * Appends text records to files in a "statistics" subfolder of the external or internal directory,
 * picking the storage root by mount state and free space. write takes the newest file in that
 * folder and decides whether to append to it, to currentFile, or to a new timestamped file. That
 * choice depends on a 4 KB size limit, on preferNewFile (set while the file being written is
 * uploaded) and on the owner's queued or in-flight upload files. A new file starts with the
 * owner's header, and each appended record is preceded by CRLF. readFile and deleteFile serve the
 * owner's upload path.
 */
package com.evsaro.cache;

import android.os.Environment;
import android.os.StatFs;

import com.evsaro.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

/**
 * 文件存储处理类
 */
final class FileStore {
	static final Comparator newestFirst = new FileAgeComparator();
	
	private static final int INTERNAL_STORAGE = 0;
	private static final int EXTERNAL_STORAGE = 1;
	
	/**
	 * Free-space floors in bytes: a store with less than 1048576 bytes available is not used.
	 */
	private static int externalMinFreeBytes = 1024 * 1024; // 1M
	private static int internalMinFreeBytes = 1024 * 1024; // 1M
	/**
	 * If the newest file's length plus the new content's bytes exceeds 4096, a new file is
	 * started; for example 4000 + 200 = 4200 goes to a new file.
	 */
	private static int maxFileBytes = 1024 * 4;
	
	protected String externalDir;
	protected String internalDir;
	protected String subDir;
	
	File currentFile;
	/**
	 * Set by CacheWorker and cleared in the owner's onData, possibly on different threads, hence
	 * volatile.
	 */
	volatile boolean preferNewFile;
	private StatisticsCache owner;
	
	public FileStore(StatisticsCache sc) {
		externalDir = null;
		internalDir = null;
		subDir = "statistics";
		owner = sc;
		currentFile = null;
		preferNewFile = false;
	}

	public final void setDirs(String externalDir, String internalDir) {
		this.externalDir = externalDir;
		this.internalDir = internalDir;
	}
	
	/**
	 * 首先检查存储卡是否安装，存储卡或者内置存储空间是否空闲，
	 * 然后获取到文件列表，按照时间逆序排列，
	 * 选择最新的文件作为写入目标
	 */
	final synchronized void write(String content) throws IOException {
		if(content == null || content.length() == 0) {
			return;
		}
		String state = Environment.getExternalStorageState();
		File root = null;
		// External storage is tried first, then internal. An external store with enough space but
		// a null externalDir leaves root null without trying internal, and the record is then only
		// logged.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			// 检查内外存是否可用
			if(FileStore.hasEnoughSpace(EXTERNAL_STORAGE)) {
				if(externalDir != null) { // 外部存储需要指定存储目录
					root = new File(externalDir);
				}
			} else if(FileStore.hasEnoughSpace(INTERNAL_STORAGE)) {
				if(internalDir != null) { // 内部存储需要指定存储目录
					root = new File(internalDir);
				}
			}
		} else {
			if(FileStore.hasEnoughSpace(INTERNAL_STORAGE)) {
				if(internalDir != null) { // 内部存储需要指定存储目录
					root = new File(internalDir);
				}
			}
		}
		if(root == null) {
			Logger.error("No enough space!");
		} else {
			File file = null;
			boolean writeHeader = true;
			File homeDir = new File(root.getAbsolutePath() + File.separator + subDir);
			if(!root.exists()) {
				root.mkdir();
			}
			if(!homeDir.exists()) {
				homeDir.mkdir();
			}
			File[] vec = homeDir.listFiles();
			if(vec != null && vec.length > 0) {
				List list = new ArrayList();
				for(File f : vec) {
					list.add(f);
				}
				int length = list.size();
				//保留一个文件作为最新的文件, 供写入使用
				if(length > 0) {
					// After sorting, index 0 is the most recently modified file.
					Collections.sort(list, newestFirst);
					file = (File) list.get(0); // 选择最新的文件
				}
				list.clear();
			}
			// With preferNewFile set, the new file goes into the local file so currentFile keeps
			// pointing at the file being uploaded. Otherwise the new file becomes currentFile, and
			// file is nulled because the write step then targets currentFile.
			if(file == null) {
				if(preferNewFile) { // 没有可用文件，需要生成新文件
					file = new File(homeDir.getAbsolutePath() + "/statistic_" + System.currentTimeMillis());
					file.createNewFile();
				} else { /* 生成新文件作为当前写入文件 */
					currentFile = new File(homeDir.getAbsolutePath() + "/statistic_" + System.currentTimeMillis());
					currentFile.createNewFile();
					file = null;
				}
			} else if(file.length() + content.getBytes().length > maxFileBytes) { // 新增内容会超出文件大小上限
				if(preferNewFile) { /* 上传当前文件时，需要生成新文件 */
					file = new File(homeDir.getAbsolutePath() + "/statistic_" + System.currentTimeMillis());
					file.createNewFile();
				} else { /* 生成新文件作为当前写入文件 */
					currentFile = new File(homeDir.getAbsolutePath() + "/statistic_" + System.currentTimeMillis());
					currentFile.createNewFile();
					file = null;
				}
			} else { // 符合写入条件
				if(preferNewFile) { /* 如果正在上传文件，不可以向此文件写 */
					// Compared by path: a File from listFiles is a different object from currentFile.
					if(file.equals(currentFile)) {
						file = new File(homeDir.getAbsolutePath() + "/statistic_" + System.currentTimeMillis());
						file.createNewFile();
						writeHeader = true;
					} else {
						writeHeader = false;
					}
				} else { /* 检查一下当前文件是否正在上传 */
					// A newest file that is queued in owner.files or is being sent as
					// owner.currentFile is not appended to, and a fresh currentFile is created
					// instead.
					Vector files = owner.files;
					if((files != null && files.contains(file))
						|| file.equals(owner.currentFile)) {
						currentFile = new File(homeDir.getAbsolutePath() + "/statistic_" + System.currentTimeMillis());
						currentFile.createNewFile();
						file = null; // 不需要向此文件写
						writeHeader = true;
					} else {
						currentFile = file; // 当前写入文件
						writeHeader = false;
						file = null;
					}
				}
			}
			/* 文件写入操作 */
			if(currentFile != null || file != null) {
				StringBuffer combineText = new StringBuffer();
				if(writeHeader) {
					combineText.append(owner.getHeader())
							.append("\r\n");
				} else {
					combineText.append("\r\n");
				}
				if(content != null && content.length() > 0) {
					combineText.append(content); // 缓存数据记录写入
				}
				// While preferNewFile is false the target is always currentFile; otherwise it is
				// the local file chosen above.
				if(!preferNewFile) { /* 向当前文件写入 */
					file = currentFile;
				}
				content = combineText.toString();
				// A missing or read-only target means the content is not written, and no error is
				// raised.
				if(file != null && file.canWrite()) {
					FileWriter writer = null;
					try {
						writer = new FileWriter(file, true);
						writer.write(content);
						writer.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * 读取文件内容
	 */
	public static String readFile(File file) throws IOException {
		String content = null;
		if(file != null) {
			// The whole file is read with one read call. If that returns fewer bytes than the
			// length, content stays null, and sendData treats null as nothing to send.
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

	/**
	 * 删除指定文件
	 */
	public static boolean deleteFile(File file) {
		// Returns true when the path was an existing regular file, whatever delete itself
		// returned.
		if(file != null && file.isFile() && file.exists()) {
			file.delete();
			return true;
		}
		return false;
	}

	/**
	 * 获取内外存容量空间是否满足缓存要求
	 * 
	 * @param type 存储类型
	 * @return true, 满足存储需求
	 */
	private static boolean hasEnoughSpace(int type) {
		File file = null;
		if(type == INTERNAL_STORAGE) {
			// 获取内部存储目录
			file = Environment.getDataDirectory();
		} else {
			// 获取外部存储rootFile
			file = Environment.getExternalStorageDirectory();
		}
		// Free bytes are available blocks times block size; for example 300 × 4096 = 1228800,
		// which is at least 1048576, so there is enough space.
		StatFs fs = new StatFs(file.getPath());
		long blockSize = fs.getBlockSize();
		long blocks = fs.getAvailableBlocks();
		long total = blocks * blockSize;

		if(type == INTERNAL_STORAGE) {
			if(total < internalMinFreeBytes) {
				return false; // 内部存储不足
			}
		} else {
			if(total < externalMinFreeBytes) {
				return false; // 外部存储不足
			}
		}
		return true;
	}
}
