package com.evsaro.novel.features;

import android.view.View;

import com.evsaro.novel.stats.StatsCounters;

/**
* Source text click listener
*/
final class SourceTextClickListener implements View.OnClickListener { final NovelContentPage page;
		
		SourceTextClickListener(NovelContentPage page) {
			this.page =  page;
		}
		
		
		public void onClick(View v) {
			// Offers to open the source page first, then counts the tap under counter 11.
			page.showSourceBrowserDialog();
			// Counted once the dialog is requested, whether or not the user goes on to open the
			// page.
			StatsCounters.incrementPageCount(11);
		}
	}
