package com.evsaro.novel.features;

import android.view.View;

import com.evsaro.novel.stats.StatsCounters;

/**
* Prev chapter click listener
*/
final class PrevChapterClickListener implements View.OnClickListener { final NovelContentPage page;
		
		PrevChapterClickListener(NovelContentPage page) {
			this.page =  page;
		}
		
		
		public void onClick(View v) {
			// Moves to the previous chapter first, then counts the tap under counter 11.
			page.showSourceBrowserDialog();
			StatsCounters.incrementPageCount(11);
		}
	}
