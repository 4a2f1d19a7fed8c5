/*
 * Switches the page to the source at the tapped row's position, passing the list position
 * unchanged to switchSource.
 */
package com.evsaro.novel.features;

import android.view.View;
import android.widget.AdapterView;

/**
* Page source item click listener
*/
final class SourceItemClickListener implements AdapterView.OnItemClickListener { final NovelContentPage page;
		
		SourceItemClickListener(NovelContentPage page) {
			this.page =  page;
		}
		
		@SuppressWarnings("unchecked")
		public void onItemClick(AdapterView parent, View view, int position, long id) {	
			page.switchSource(position);
		}
	}
