package com.evsaro.novel.features;

import android.view.View;

import com.evsaro.novel.stats.StatsCounters;

/**
* Refresh button
*/
final class ReloadSourceClickListener implements View.OnClickListener { final NovelContentPage page;
		
		/**
		 * Reloads the source already chosen; switching to another source goes through
		 * SourceItemClickListener.
		 */
		ReloadSourceClickListener(NovelContentPage page) {
			this.page =  page;
		}
		
		public void onClick(View v) {
			// The tap is counted before any panel changes, then every panel and the options bar
			// close before the current source reloads.
			StatsCounters.incrementPageCount(10);
			page.hideAllPanels();
			page.hideOptionsBar();
			page.reloadCurrentSource();
		}
	}
