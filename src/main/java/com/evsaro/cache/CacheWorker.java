/*
 * Runs in the background and drains the owner's pending queue one record at a time into its file
 * store. When the queue is empty it sleeps, then, if an upload was requested, sends the file
 * currently being written. It shares pending, uploading, fileStore and state with the owning
 * StatisticsCache. startWorker must be called to begin, and setting stopped to true ends the loop
 * after the current step. Any exception is logged and ends the thread.
 */
package com.evsaro.cache;

import com.evsaro.util.Logger;

import java.io.File;

/**
 * 缓存线程处理类
 */
final class CacheWorker extends Thread {
	private final long pollIntervalMs;
	volatile boolean stopped;
	final StatisticsCache owner;

	public CacheWorker(StatisticsCache owner) {
		super();
		this.owner = owner;
		pollIntervalMs = 5000;
		// Starts true so that the first startWorker call passes its check and calls start()
		// exactly once, since a Thread cannot be started twice.
		stopped = true;
	}

	public final void startWorker() {
		if (stopped) {
			stopped = false;
			start();
		}
	}

	@Override
	public final void run() {
		try {
			while (!stopped) {
				if (owner.pending != null && owner.pending.size() > 0) {
					// 取出暂存数据写入文件
					PendingRecord record = (PendingRecord) owner.pending
							.remove(0);
					owner.saveRecord(record);
				} else {
					sleep(pollIntervalMs); // 当线程内数据量为0时，线程休眠5s
					if (owner.uploading && owner.pending != null
							&& owner.pending.size() == 0) {
						// 检查正在写的文件，并上传
						owner.uploading = false;
						File file = owner.fileStore.currentFile;
						if(file != null && file.length() > 0
							&& !owner.fileStore.preferNewFile) {
							// Holding the state lock while setting status to 1 makes a concurrent
							// flush see a running round and return. Setting preferNewFile makes
							// later writes go to another file while this one is sent.
							synchronized(owner.state) {
								// 标记需要生成新文件用于写
								owner.fileStore.preferNewFile = true;
								owner.state.status = 1;
								String data = FileStore.readFile(file);
								owner.sendData(data, StatisticsCache.REQEST_CODE_CURRENT_FILE);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(e.toString());
		}
	}
}
