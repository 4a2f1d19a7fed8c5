/*
 * Closes the page's jump dialog when tapped; page.jumpDialog must be set before any tap.
 */
package com.evsaro.novel.features;

import android.view.View;

/**
* Dismiss the jump dialog
*
*/
final class DismissCatalogClickListener implements View.OnClickListener { final NovelContentPage page;
		
		DismissCatalogClickListener(NovelContentPage page) {
			this.page =  page;
		}
		
		public void onClick(View v) {
			page.jumpDialog.dismiss();
		}
	}
