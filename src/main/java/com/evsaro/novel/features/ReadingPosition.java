package com.evsaro.novel.features;

//Reading information
final class ReadingPosition {
		
		ReadingPosition(NovelContentPage page) {
			this.page =  page;
			index = 0;
		}
		
		String sourceName;
		int index;
		
		int start;
		int end;
		String text;
		final NovelContentPage page;
	}
