/*
 * Turns the chapter cache's result codes for one catalog chapter index into the page's catalog
 * progress, error and open steps.
 */
package com.evsaro.novel.features;

import android.util.Log;

import com.evsaro.novel.cache.ChapterCallback;

//Listens to events related to chapter loading in catalogue
final class CatalogLoadCallback implements ChapterCallback { 
		final int chapterIndex; 
		final NovelContentPage page;
		
		CatalogLoadCallback(NovelContentPage page, int chapterIndex) {
			this.page =  page;
			this.chapterIndex = chapterIndex;
		}
		
		@Override
		public void onResult(int type, Object data, boolean success) {
			// Calls whose success flag is false are ignored.
			if ( success ) {
				// Codes 3 and 0 are both treated as a failed catalog fetch.
				if(3 == type || 0 == type) {
					page.onCatalogResponse();
					page.showCatalogError();
					Log.d("NovelContentPage", "get catalog error");
					return;
				}
				
				if(2 ==  type ) {
					page.onCatalogResponse();
					Log.d("NovelContentPage", "get catalog response");
					
					// A response opens the chapter only if the page can now resolve this index;
					// otherwise an error is shown.
					if ( null == page.getCatalogChapter(chapterIndex) ) {
						Log.d("NovelContentPage", "get catalog error");
						page.showCatalogError();
					} else {
						 page.openCatalogItem(chapterIndex);
					}
				} else if ( 1 == type) {
					// request sent
					page.showCatalogProgress();
					Log.d("NovelContentPage", "send catalog request");
				} 
			}
		}
}
