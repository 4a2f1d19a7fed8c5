package com.evsaro.cache;

/**
 * 上传或者暂存联通状态的类
 * 记录上传时的状态
 */
final class UploadState {
	/**
	 * The current value of the upload status.
	 */
	int status;
	final StatisticsCache owner;

	/**
	 * Starts at 0, meaning no upload is in progress; flush() sets 1 and completion handlers reset
	 * it to 0.
	 */
	UploadState(StatisticsCache owner) {
		this.owner = owner;
		status = 0;
	}
}
