/*
 * Holds a cmd string and a newCount; the constructor ignores its byte argument.
 */
package com.evsaro.novel.features;

//Chapter information class
final class ChapterInfo {
		public String cmd;
		public int newCount;
		
		ChapterInfo(byte unused) {
		}
	}
