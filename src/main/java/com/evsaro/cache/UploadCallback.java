package com.evsaro.cache;

import com.evsaro.network.NetworkRequest;

/**
 * 上报数据时，HTTP请求通知的接口
 */
public interface UploadCallback {
	/**
	 * 上传数据时HTTP请求通知类，在请求提交前调用，可以修改描述HTTP请求的对象
	 * 
	 * @param request input/output: HttpRequest
	 */
	public void beforeUpload(NetworkRequest request);
}
