/*
 * Closes the reader when tapped, then records the tap through StatsCounters under counter 5.
 */
package com.evsaro.novel.features;

import android.view.View;

import com.evsaro.novel.stats.StatsCounters;

final class CloseReaderClickListener implements View.OnClickListener { final NovelContentPage page;
		
		CloseReaderClickListener(NovelContentPage page) {
			this.page =  page;
		}
		
		public void onClick(View v) {
			page.closeReader();
			StatsCounters.incrementPageCount(5);
		}
	}
