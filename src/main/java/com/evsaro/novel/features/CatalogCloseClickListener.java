package com.evsaro.novel.features;

import android.view.View;

import com.evsaro.novel.R;

/**
* Goes back and hides the catalogue panel with an animation
*/
final class CatalogCloseClickListener implements View.OnClickListener { final NovelContentPage page;
		
		CatalogCloseClickListener(NovelContentPage page) {
			this.page =  page;
		}
		
		/**
		 * Navigates back first, then animates the catalogue panel out using the push-down
		 * animation.
		 */
		public void onClick(View v) {
			page.goBack();
			
			// The animation is built from the page, the catalogue panel and the push-down-out
			// resource, and starts right after goBack returns.
			new ChainedAnimationListener(page, page.cataloguePanel, R.anim.catalog_push_down_out).start();
			
		}
	}
