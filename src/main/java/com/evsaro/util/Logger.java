/*
 * Writes messages to the Android log, tagged with the calling file's name and prefixed with its
 * file, method, line and a timestamp. The static error and debug methods go through one lazily
 * created instance. log is synchronized because it reuses the message, fileName and date fields.
 * Messages below level are dropped, and level is VERBOSE, so every message passes.
 */
package com.evsaro.util;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * debug日志写入类
 */
public final class Logger {
	/**
	 * This class should show only once in a single jvm, singleton
	 */
	private static Logger instance = null;

	private String message ="";
	private String fileName;
	private SimpleDateFormat dateFormat = null;
	private Date date = null;
	private int level = Log.VERBOSE;

	/**
	 * 写入错误日志
	 */
	public static void error(String str) {
		final Logger logger = Logger.getInstance();
		if (logger != null) {
			logger.log(str, Log.ERROR);
		}
	}

	/**
	 * 写入调试日志
	 */
	public static void debug(String str) {
		final Logger logger = Logger.getInstance();
		if (logger != null) {
			logger.log(str, Log.DEBUG);
		}
	}

	/**
	 * 获取一个单实例对象
	 * @return 单实例对象
	 */
	private static Logger getInstance() {
		if (instance == null) {
			instance = new Logger();
		}
		return instance;
	}

	/**
	 * 调试日志记录方法，注意里面并没有采用异步的方式来处理
	 * 
	 * @param log 日志内容
	 * @param priority 优先级
	 */
	private synchronized void log(String log, int priority) {
		// Android priorities rise from VERBOSE 2 through DEBUG 3 to ERROR 6, so only priorities
		// below level are skipped.
		if(level > priority) {
			return ;
		}
		// stacks[0] is this method and stacks[1] is error or debug, so stacks[2] is the code that
		// asked for the log.
		StackTraceElement stacks[] = (new Throwable()).getStackTrace();
		StackTraceElement caller = (stacks == null) ? null
				: (stacks.length > 2) ? stacks[2] : null;
		if (caller == null) {
			return; // forget log
		}
		fileName = null;
		fileName = caller.getFileName();
		if(fileName != null) {
			// Drops the last five characters, a ".java" suffix. For "A.java" (length 6) index is 1
			// and the tag is "A", while names of five characters or fewer discard the message.
			int index = fileName.length() > 5 ? fileName.length() - 5 : 0;
			if(index <= 0){
				return; //forget log
			}
			fileName = fileName.substring(0, index);
			message = "" ;
			boolean flag = false;
			if (caller != null) {
				if (dateFormat == null) {
					dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
				}
				if (date == null) {
					date = new Date();
				}
				date.setTime(System.currentTimeMillis());
				String ts = dateFormat.format(date);
				if (log == null) {
					log = "";
				}
				StringBuilder sb = new StringBuilder(message);
				sb.append('[');
				sb.append(caller.getFileName());
				sb.append(", ");
				sb.append(caller.getMethodName());
				sb.append(", Line:");
				sb.append(caller.getLineNumber());
				sb.append(", ");
				sb.append(ts);
				sb.append(']');
				sb.append(log);
				message = sb.toString();
				flag = true;
			}
			if(flag == false) {
				return ;
			}
		} else {
			fileName = caller.getClassName();
			message = log;
		}
		Log.println(priority, fileName, message);
	}

	/**
	 * Logger日志记录类的构造函数
	 */
	private Logger(){}
}
