/*
 * Jumps to the chapter number typed in the jump dialog when Go is tapped, and closes the dialog
 * only if the jump succeeds.
 */
package com.evsaro.novel.features;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.evsaro.novel.R;

/**
* Listener of jump dialog's "Go" button
*/
final class JumpToChapterClickListener implements View.OnClickListener { final NovelContentPage page;
		
		JumpToChapterClickListener(NovelContentPage page) {
			this.page =  page;
		}
		
		public void onClick(View v) {
			// The input field must be stored as the button's tag.
			EditText jumpInput = (EditText) v.getTag();
			String value = jumpInput.getEditableText().toString();
			if ( TextUtils.isEmpty(value)) {
				return;
			}
			
			boolean result = false;
			try {
				int index = Integer.parseInt(value);
				
				page.hideAllPanels();
				// Typed numbers are 1-based: entering 5 jumps to index 4.
				result =page.jumpToCatalogItem(index - 1);
			} catch(Exception e) {
				e.printStackTrace();
				page.showToast(R.string.catalog_out_of_range);
			}
			
			if (result) {		 
				page.jumpDialog.dismiss();
			}
		}
	}
