package com.evsaro.novel.features;

import android.view.View;

import com.evsaro.novel.stats.StatsCounters;

/**
* Toolbar toggle event listener
*/
final class ToolbarToggleClickListener implements View.OnClickListener { final NovelContentPage page;
		
		ToolbarToggleClickListener(NovelContentPage page) {
			this.page =  page;
		}
		
		public void onClick(View v) {
			page.toggleSourcePanel();
			// Visibility 0 is View.VISIBLE, so the tap is counted only when the toggle leaves the
			// source panel showing.
			if (page.sourcePanel.getVisibility() == 0) {
				StatsCounters.incrementPageCount(2);
			}
		}
	}
