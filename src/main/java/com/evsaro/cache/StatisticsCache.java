/*
 * Buffers statistics text and uploads it. enqueue adds records to pending for CacheWorker to write
 * through FileStore. flush queues all but the newest file in each storage folder and sends them
 * one at a time, and onData advances or ends that chain. state.status is 1 while an upload round
 * runs and is checked and set under the state lock, so a second flush returns at once. uploading
 * tells the worker to also send the file being written once the queue is empty. url, port,
 * paramName, header and listener are read when each request is built.
 */
package com.evsaro.cache;

import android.text.TextUtils;

import com.evsaro.network.DataListener;
import com.evsaro.network.NetworkRequest;
import com.evsaro.network.TaskManager;
import com.evsaro.util.Logger;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * 统计缓存发送类
 */
public final class StatisticsCache implements DataListener {
	private String url;
	private String paramName;
	private int port;
	private UploadCallback listener;
	private boolean enabled;
	private String header = null;
	private TaskManager sender; // 网络提交对象
	FileStore fileStore = new FileStore(this);
	/**
	 * Shared with the worker thread; each Vector operation is synchronized on its own.
	 */
	Vector pending; // element type: PendingRecord
	private CacheWorker worker;
	volatile boolean uploading;
	//fields for uploading, @see: uploadNext()
	protected volatile UploadState state;
	/**
	 * Files waiting for upload, oldest first, excluding the newest file in each folder.
	 */
	Vector files;
	/**
	 * The queued file whose upload is in flight, or null when none is; uploadNext starts another
	 * file only while this is null.
	 */
	File currentFile;

	/**
	 * Passed as the request type and returned in onData to tell queued-file uploads from
	 * current-file uploads.
	 */
	static final int REQUEST_CODE_FILE = 5097;
	static final int REQEST_CODE_CURRENT_FILE = 5098;

	/**
	 * 构造函数，初始化实例变量
	 */
	public StatisticsCache() {
		enabled = true;
		worker = new CacheWorker(this);
		sender = new TaskManager();
		pending = new Vector();
		uploading = false;
		state = new UploadState(this);
		files = null;
		currentFile = null;
	}

	/**
	 * 设置上传信息类
	 */
	public final void setListener(UploadCallback listener) {
		this.listener = listener;
	}

	/**
	 * 设置暂存文件的存储路径
	 */
	public final void setStorageDirs(String externalDir, String internalDir) {
		if(fileStore != null) {
			fileStore.setDirs(externalDir, internalDir);
		}
	}

	/**
	 * 停止文件缓存，并把缓存区的数据存储到文件中
	 */
	public final void stop() {
		// Shuts the sender down, signals the worker to stop, then writes any records still pending
		// on the caller's thread. With worker null afterwards, enqueue ignores further text.
		if (worker != null) {
			uploading = false;
			if (sender != null) {
				sender.shutdown();
				sender = null;
			}
			worker.stopped = true;
			worker = null;
			final int count = pending != null ? pending.size() : 0;
			if (count > 0) {
				try {
					for (int i = 0; i < count; i++) {
						saveRecord((PendingRecord) pending.elementAt(i));
					}
				} catch (Exception e) {
					Logger.error(e.toString());
					e.printStackTrace();
				}
				pending.clear();
				pending = null;
			}
		}
	}

	/**
	 * 加载数据到缓存区内
	 */
	public final void enqueue(String text) {
		// Text is dropped when the cache is disabled or stopped; startWorker starts the thread
		// only on its first call.
		if (enabled && worker != null) {
			if (pending == null) {
				pending = new Vector();
			}
			pending.add(new PendingRecord(text));
			worker.startWorker();
		}
	}

	/**
	 * 设置上传请求的地址
	 */
	public final void setUrl(String url) {
		this.url = url;
	}

	/**
	 * 设置上传请求的参数名称
	 */
	public final void setParamName(String paramName) {
		this.paramName = paramName;
	}

	/**
	 * 指定默认的端口值
	 */
	public final void useDefaultPort() {
		// Without this call port keeps its default of 0.
		this.port = 80;
	}

	/**
	 * 记录Header信息，以便在生成新文件时头部写入这些信息
	 */
	public final void setHeader(String header) {
		this.header = header;
	}

	/**
	 * 获取header信息
	 */
	final String getHeader() {
		return header;
	}

	/**
	 * 保存记录到文件中
	 */
	void saveRecord(PendingRecord record) throws IOException {
		if (record == null || TextUtils.isEmpty(record.text)) {
			return;
		}
		fileStore.write(record.text);
	}

	/**
	 * 刷新上传缓存区内的数据
	 */
	public final void flush() {
		// The check and the set happen under one lock, so only one upload round runs at a time.
		synchronized(state) {
			if(state.status == 1) {
				return;
			}
			state.status = 1;
			uploading = true;
		}
		// External files are queued before internal ones, each group oldest first.
		if(fileStore.externalDir != null) {
			loadFiles(fileStore.externalDir + File.separator + fileStore.subDir);
		}
		if(fileStore.internalDir != null) {
			loadFiles(fileStore.internalDir + File.separator + fileStore.subDir);
		}
		uploadNext();
	}

	/**
	 * 读取文件夹下面的文件，除最新的文件外都加入到待上传文件列表内
	 */
	private void loadFiles(String path) {
		File parentDir = new File(path);
		File[] vec = parentDir.listFiles();
		if(vec == null || vec.length <= 0) {
			return;
		}
		if(files == null) {
			files = new Vector();
		}
		List list = new ArrayList();
		for(File file : vec) {
			list.add(file);
		}
		Collections.sort(list, FileStore.newestFirst); // 按照文件时间降序排列
		int length = list.size();
		// Walks from the oldest file down to index 1, skipping index 0 so the newest file stays
		// for writing; for A (oldest), B, C (newest) the sorted list is C, B, A and A then B are
		// queued.
		for(int i = length - 1; i > 0; i--) {
			File file = (File) list.get(i);
			files.add(file);
		}
	}

	/**
	 * 上传文件夹内的文件
	 */
	synchronized private void uploadNext() {
		// Returns without action while a file is in flight; the next file is started from onData.
		if (currentFile == null) {
			if(files != null && files.size() > 0) {
				currentFile = (File) files.remove(0);
				try {
					String data = FileStore.readFile(currentFile);
					sendData(data, REQUEST_CODE_FILE);
				} catch (IOException e) {
					e.printStackTrace();
					Logger.error(e.toString());
					currentFile = null; // an unreadable file is skipped, as sendData skips an empty one
					uploadNext();
				}
			} else {
				synchronized(state) {
					state.status = 0;
				}
			}
		}
	}

	/**
	 * 对数据请求进行描述，并提交到服务器
	 * 
	 * @param data 内容字符串
	 * @param type 类型
	 */
	void sendData(String data, int type) {
		// A null or empty payload finishes the current file at once and moves on to the next
		// queued one.
		if(data == null || data.length() <= 0) {
			currentFile = null;
			uploadNext();
			return;
		}
		// After stop the sender is null, so no request is made.
		if(sender != null) {
			NetworkRequest request = sender.obtainTask(url, port, type, 1, this);
			// The single-argument encode uses the platform default encoding.
			request.addParam(paramName, URLEncoder.encode(data));
			if (listener != null) {
				// 提交前通知调用方，可修改请求
				listener.beforeUpload(request);
			}
			sender.submit(request);
		}
	}

	/**
	 * 对上传结束事件的处理
	 */
	@Override
	public final void onData(byte data[], int type, int code) {
		// On code 0 the uploaded file is deleted and the next one starts. Any other code drops the
		// rest of the queue and ends the round, leaving those files on disk for a later flush.
		if(type == REQUEST_CODE_FILE) {
			if(code == 0) {
				FileStore.deleteFile(currentFile);
				currentFile = null;
				uploadNext();
			} else {
				currentFile = null;
				files.clear();
				synchronized(state) {
					state.status = 0;
				}
			}
		} else if(type == REQEST_CODE_CURRENT_FILE) {
			// On success the written file is deleted and cleared so the next write picks or
			// creates one. preferNewFile is cleared in every case so writes resume, and the round
			// ends only if no queued files remain.
			if(code == 0 && fileStore != null) {
				FileStore.deleteFile(fileStore.currentFile);
				fileStore.currentFile = null;
			}
			fileStore.preferNewFile = false;
			if(files == null || files.size() <= 0) {
				synchronized(state) {
					state.status = 0;
				}
			}
		}
	}
}
