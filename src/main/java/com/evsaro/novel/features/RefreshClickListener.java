package com.evsaro.novel.features;

import android.view.View;

/**
* Listener for reloading button
*/
final class RefreshClickListener implements View.OnClickListener { final NovelContentPage page;
		
		RefreshClickListener(NovelContentPage page) {
			this.page =  page;
		}
		
		public void onClick(View v) {
			// Delegates straight to the page's reload.
			page.showCatalogJumpDialog();
		}
	}
