package com.evsaro.novel.features;

//Chapter information class
final class ChapterInfo {
		public String title;
		public int index;
		
		private ChapterInfo() {
		}
	}
