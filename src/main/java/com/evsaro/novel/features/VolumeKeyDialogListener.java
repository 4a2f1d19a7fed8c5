package com.evsaro.novel.features;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
* Key press listener for a dialog used to disable volume keys
*/
final class VolumeKeyDialogListener implements DialogInterface.OnKeyListener { final NovelContentPage page;
		
		VolumeKeyDialogListener(NovelContentPage page) {
			this.page =  page;
		}
		
		/**
		 * Consumes volume up and down so they do nothing while the dialog shows; every other key
		 * passes through.
		 */
		public boolean onKey(DialogInterface dialog, int keyCode,
				KeyEvent event) {
			if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP) || 
					(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
				return true;
			}
			
			return false;
		}
	}
