/*
 * Closes the page's source dialog when tapped; page.sourceDialog must be set before any tap.
 */
package com.evsaro.novel.features;

import android.view.View;

/**
* Dismiss the source dialog
*
*/
final class DismissClickListener implements View.OnClickListener { final NovelContentPage page;
		
		DismissClickListener(NovelContentPage page) {
			this.page =  page;
		}
		
		public void onClick(View v) {
			page.sourceDialog.dismiss();
		}
	}
