package com.evsaro.novel.features;

import android.view.View;

import com.evsaro.novel.stats.StatsCounters;

/**
* Source panel toggle event listener
*/
final class SourcePanelClickListener implements View.OnClickListener { final NovelContentPage page;
		
		SourcePanelClickListener(NovelContentPage page) {
			this.page =  page;
		}
		
		public void onClick(View v) {
			// The toggle must run first; reading visibility before it would count closing taps
			// instead.
			page.toggleSourcePanel();
			// The tap is counted only when the toggle leaves the source panel showing.
			if (page.sourcePanel.getVisibility() == View.VISIBLE) {
				StatsCounters.incrementPageCount(2);
			}
		}
	}
