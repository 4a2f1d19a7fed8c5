package com.evsaro.novel.features;

import android.util.Log;

import com.evsaro.novel.views.ScrollStateListener;

/**
* Scroll event listener of the content page
*/
final class ContentScrollListener implements ScrollStateListener { final NovelContentPage page;
		
		ContentScrollListener(NovelContentPage page) {
			this.page =  page;
		}
		
		@Override
		public void	onScrollStop() {
			Log.d("NovelContentPage", "Scroll stop");
			// Stopping a fling both ends the scroll and settles content, while a drag stop only
			// settles; keep the scroll-stop handling before settling.
			page.onScrollStopped();
			page.onContentSettled();
		}
		@Override
		public void	onDragStop() {
			Log.d("NovelContentPage", "Drag stop");
			page.onContentSettled();
		}
		@Override
		public void	onDragStart() {
			Log.d("NovelContentPage", "Drag start");
			// Drag start only logs; nothing on the page changes.
			return;
		}
	}
