/*
 * Opens the tapped catalog row: it hides all panels, then jumps to the chapter whose 0-based index
 * is the row's position.
 */
package com.evsaro.novel.features;

import android.view.View;
import android.widget.AdapterView;

/**
* Catalog item click listener
*/
final class CatalogItemClickListener implements AdapterView.OnItemClickListener { final NovelContentPage page;
		
		CatalogItemClickListener(NovelContentPage page) {
			this.page =  page;
		}
		
		public void onItemClick(AdapterView parent, View view, int position,
				long id) {
			page.hideAllPanels();
			page.jumpToCatalogItem(position);
		}
	}
