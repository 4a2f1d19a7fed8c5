/*
 * Loads the catalog entries now on screen whenever a scroll or a drag stops; the start of a drag
 * is only logged.
 */
package com.evsaro.novel.features;

import android.util.Log;

import com.evsaro.novel.views.PageEventListener;

/**
* Scroll event listener of the catalog
*/
final class CatalogScrollListener implements PageEventListener { final NovelContentPage page;
		
		CatalogScrollListener(NovelContentPage page) {
			this.page =  page;
		}
		
		@Override
		public void	onScrollStop() {
			Log.d("NovelContentPage", "Scroll stop");
			page.loadVisibleCatalog();
		}
		@Override
		public void	onDragStop() {
			Log.d("NovelContentPage", "Drag stop");
			page.loadVisibleCatalog();
		}
		@Override
		public void	onDragStart() {
			Log.d("NovelContentPage", "Drag start");
			// Nothing loads while a drag starts, so fetching waits until movement ends.
			return;
		}
	}
