package com.evsaro.novel.features;

//Progress of the prefetch job
final class PrefetchProgress {
		
		PrefetchProgress(NovelContentPage page) {
			this.page =  page;
			// Progress starts at state 0; start and end begin at 0, and both texts begin null.
			state = 0;
		}
		
		String chapterTitle;
		int state;
		
		int start;
		int end;
		String text;
		final NovelContentPage page;
	}
