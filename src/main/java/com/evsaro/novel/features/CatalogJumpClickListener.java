package com.evsaro.novel.features;

import android.view.View;

/**
* Listener for the catalog's jump button
*/
final class CatalogJumpClickListener implements View.OnClickListener { final NovelContentPage page;
		
		/**
		 * The listener keeps the page it was built with, and every tap goes to that page.
		 */
		CatalogJumpClickListener(NovelContentPage page) {
			this.page =  page;
		}
		
		public void onClick(View v) {
			// Delegates straight to the page's jump dialog.
			page.showCatalogJumpDialog();
		}
	}
