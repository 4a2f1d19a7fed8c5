package com.evsaro.novel.features;

import android.view.View;

/**
* Font size button's click listener
*
*/
final class PageSourceClickListener implements View.OnClickListener { final NovelContentPage page;
		
		PageSourceClickListener(NovelContentPage page) {
			this.page =  page;
		}
		
		public void onClick(View v) {
			// Only the three font size labels change the size, but onFontSizeChanged runs for any
			// view.
			if (v == page.fontSmallText) {
				page.pageFlipper.setTextSize(page.fontSizeSmall);
			} else if (v == page.fontMiddleText) {
				page.pageFlipper.setTextSize(page.fontSizeNormal);
			} else if (v == page.fontLargeText) {
				page.pageFlipper.setTextSize(page.fontSizeLarge);
			}
			page.updateFontButtons();
		}
	}
