/*
 * Does the same jump as the Go button when Enter is pressed in the jump dialog's input; Enter is
 * consumed and every other key passes on.
 */
package com.evsaro.novel.features;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.evsaro.novel.R;

/**
* Keypress/return key listener in jump dialog
*
*/
final class JumpToChapterKeyListener implements View.OnKeyListener { final NovelContentPage page;
		
		JumpToChapterKeyListener(NovelContentPage page) {
			this.page =  page;
		}
		
		public boolean onKey(View v, int keyCode, KeyEvent event) {	
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				// Only the key down jumps; its key up is consumed with nothing done.
				if (event.getAction() != KeyEvent.ACTION_DOWN) {
					return true;
				}
				// The listener is set on the input itself, so the view is the field.
				EditText jumpInput = (EditText) v;
				String value = jumpInput.getEditableText().toString();
				boolean result = false;
				try {
					// Entering 1 goes to index 0; empty input fails to parse and shows the
					// out-of-range toast, whereas the Go button returns quietly.
					int index = Integer.parseInt(value);
					page.hideAllPanels();
					result = page.jumpToCatalogItem(index - 1);
				} catch(Exception e) {
					e.printStackTrace();
					page.showToast(R.string.catalog_out_of_range);
				}
				
				if (result) {			 
					page.jumpDialog.dismiss();
				}
				
				// Enter is consumed even when the jump fails, so the field does not handle it.
				return true;
			} else {
				return false;
			}
		}
	}
