package com.evsaro.novel.features;

import android.view.View;

import com.evsaro.novel.stats.StatsCounters;

/**
* Read mode button
*/
final class ReadModeClickListener implements View.OnClickListener { final NovelContentPage page;
		
		ReadModeClickListener(NovelContentPage page) {
			this.page =  page;
		}
		
		public void onClick(View v) {
			// The tap is counted before any panel changes, then every panel and the options bar
			// close before the read mode switches.
			StatsCounters.incrementPageCount(10);
			page.hideAllPanels();
			page.hideOptionsBar();
			page.reloadCurrentSource();
		}
	}
