/*
 * Forwards every touch on its view to the page flipper and returns true, so the view's own touch
 * handling is skipped.
 */
package com.evsaro.novel.features;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

final class FlipperTouchListener implements View.OnTouchListener { final NovelContentPage page;
		
		FlipperTouchListener(NovelContentPage page) {
			this.page =  page;
		}
		
		public boolean onTouch(View v, MotionEvent event) {
			Log.d("NovelContentPage", "pass touch to flipper");
			page.pageFlipper.onTouchEvent(event);
			return true;
		}
	}
