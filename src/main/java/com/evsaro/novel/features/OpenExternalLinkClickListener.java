/*
 * Opens the current chapter's source URL with an ACTION_VIEW intent when tapped, then dismisses
 * the source dialog.
 */
package com.evsaro.novel.features;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
* Listener used to open external link.
*
*/
final class OpenExternalLinkClickListener implements View.OnClickListener { final NovelContentPage page;
		
		OpenExternalLinkClickListener(NovelContentPage page) {
			this.page =  page;
		}
		
		@Override
		public void onClick(View v) {
			// With no current chapter nothing is opened, but the dialog is still dismissed.
			if (null != page.curChapter) {
				String url = page.curChapter.sourceUrl;
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				page.getContext().startActivity(intent);
			}
			
			page.sourceDialog.dismiss();
		}
	}
