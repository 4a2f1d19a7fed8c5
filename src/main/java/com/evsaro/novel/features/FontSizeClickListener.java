package com.evsaro.novel.features;

import android.view.View;

/**
* Font size button's click listener
*
*/
final class FontSizeClickListener implements View.OnClickListener { final NovelContentPage page;
		
		FontSizeClickListener(NovelContentPage page) {
			this.page =  page;
		}
		
		/**
		 * Views are compared by identity, so only these three exact label instances change the
		 * size.
		 */
		public void onClick(View v) {
			// Only the three font size labels change the size, but updateFontButtons runs for any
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
