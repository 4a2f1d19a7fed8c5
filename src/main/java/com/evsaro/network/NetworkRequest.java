/*
 * Holds one request's target, method, parameters, body, headers, timeouts, proxy and listener,
 * plus flags read by the transports and TaskManager. reset sets every default in one place and is
 * shared by the constructor and reuse, so pooled requests start like new ones. recycle frees the
 * payload before a request returns to the pool.
 */
package com.evsaro.network;

import com.evsaro.util.KeyValueList;
import com.evsaro.util.Logger;

public final class NetworkRequest {
	/**
	 * type is what cancelTasks matches; mode is what the dispatcher is cancelled by, 1 for every
	 * request from obtainTask.
	 */
	private int type;
	private int mode;
	private String host;
	private int port;
	private int method;

	/**
	 * Queue order in TaskManager: higher values run first; reset sets 2.
	 */
	private int priority;
	private long startTime;

	// optional parameters
	private DataListener listener;
	private KeyValueList params;
	private String stringData;
	private byte[] byteData;

	private KeyValueList headers; // Http header

	// request status
	private boolean recyclable;
	private boolean cancelled;	
	private int connectTimeout;
	private int readTimeout;
	private boolean progressEnabled;
	private boolean keepAlive;

	// proxy server
	private String proxyHost;
	private int proxyPort;

	public NetworkRequest(final String host, int port, int type, int mode,
			int method, final DataListener listener) {
		reset(host, port, type, mode, method);
		this.listener = listener;
	}

	/** set proxy, using default port */
	public final void setProxy(final String server) {
		proxyHost = server;
		proxyPort = 80;
	}

	final void reuse(String host, int port, int type, int mode, int method,
			DataListener listener) {
		// reset nulls listener, so the listener must be assigned after it.
		reset(host, port, type, mode, method);
		this.listener = listener;
	}

	private void reset(String host, int port, int type, int mode, int method) {
		this.host = host;
		this.port = port;
		this.type = type;
		this.mode = mode;
		this.method = method;

		params = null;
		headers = null;
		listener = null;
		priority = 2;
		byteData = null;

		// reset clears recyclable, so a reused request is not recycled again until marked.
		recyclable = false;

		// Milliseconds, passed to the HTTP connection and to the socket connect.
		connectTimeout = 15000;
		readTimeout = 45000;

		progressEnabled = false;
		cancelled = false;
		keepAlive = false;

		// An empty proxy host and port 0 make the transports connect directly.
		proxyHost = "";
		proxyPort = 0;

		startTime = System.currentTimeMillis();
	}

	/** get TASK TYPE/KIND - Action */
	public final int getType() {
		return type;
	}

	/**
	 * add param by pairs
	 * 
	 * @param param
	 *            param name
	 * @param value
	 *            param value
	 */
	public final void addParam(final String param, final String value) {
		if (params == null) {
			params =new KeyValueList();
		}
		params.put(param, value);
	}

	/**
	 * Listener exceptions are logged and swallowed so they don't reach the thread delivering the
	 * data.
	 */
	final void dispatchData(final byte[] data, int type, int state) {
		if (listener != null) {
			try {
				listener.onData(data, type, state);
			} catch (Exception e) {
				Logger.error(e.toString());
				e.printStackTrace();
			}
		}
	}

	/** set http connect timeout */
	public final void useShortConnectTimeout() {
		// 5000 ms instead of the 15000 default.
		connectTimeout = 5000;
	}

	/** set http read timeout */
	public final void useShortReadTimeout() {
		// 2000 ms instead of the 45000 default.
		readTimeout = 2000;
	}

	/** clear progress flag */
	public final void clearProgress() {
		progressEnabled = false;
	}

	/** mark that the request is cancelled */
	public final void markCancelled() {
		cancelled = true;
	}

	/** check if the request is cancelled */
	public final boolean isCancelled() {
		return cancelled;
	}

	final boolean isKeepAlive() {
		return keepAlive;
	}

	final boolean isRecyclable() {
		return recyclable;
	}

	final void markRecyclable() {
		recyclable = true;
	}

	final int getConnectTimeout() {
		return connectTimeout;
	}

	final int getReadTimeout() {
		return readTimeout;
	}

	final boolean isProgressEnabled() {
		return progressEnabled;
	}

	final int getPriority() {
		return priority;
	}

	final String getHost() {
		return host;
	}

	final int getPort() {
		return port;
	}

	final String getProxyHost() {
		return proxyHost;
	}

	final int getProxyPort() {
		return proxyPort;
	}

	final int getMode() {
		return mode;
	}

	final String encodeParams() {
		// join is given "=" between key and value and "&" between pairs; with no params, the empty
		// string tells HttpImpl to add no query and no form body.
		return ((params == null) ? "" : params.join("=", "&"));
	}

	final void checkListener() {
		try {
			if (listener != null) {
			}
		} catch (Exception e) {
			Logger.error(e.toString());
			e.printStackTrace();
		}
	}

	final int getMethod() {
		return method;
	}

	public final KeyValueList getHeaders() {
		return headers;
	}

	public final String getStringData() {
		return stringData;
	}

	public final byte[] getByteData() {
		return byteData;
	}

	/** recycle the request */
	public final void recycle() {
		// Drops host and payloads but keeps the params and headers lists, emptied, for reuse;
		// type, mode and flags stay until the next reset.
		host = null;
		stringData = null;
		byteData = null;
		if (params != null) {
			params.clear();
		}
		if (headers != null) {
			headers.clear();
		}
	}

	final DataListener getListener() {
		return listener;
	}
}
