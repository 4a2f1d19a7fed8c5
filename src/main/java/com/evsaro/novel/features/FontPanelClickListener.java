/*
 * Shows or hides the font panel through the page's option-panel toggle, then records the tap under
 * StatsCounters counter 7.
 */
package com.evsaro.novel.features;

import android.view.View;

import com.evsaro.novel.stats.StatsCounters;

/**
* Button that shows the font panel
*/
final class FontPanelClickListener implements View.OnClickListener { final NovelContentPage page;
		
		FontPanelClickListener(NovelContentPage page) {
			this.page =  page;
		}
		
		public void onClick(View v) {
			page.toggleOptionPanel(page.fontPanel);
			StatsCounters.incrementPageCount(7);
		}
	}
