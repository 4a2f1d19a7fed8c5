/*
 * Lists the sources a chapter can be read from: first the current chapter's own source URL, then
 * each source-list entry whose site name differs from it. The constructor calls refreshSources,
 * which rebuilds the list from page.curChapter. getView labels each row with the site name taken
 * from its URL and highlights the row that matches the page's current source.
 */
package com.evsaro.novel.features;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evsaro.novel.R;
import com.evsaro.novel.cache.CategoryInfo;

import java.util.ArrayList;
import java.util.List;

//Adapter used to show source list in "source" panel.
final class SourceAdapter extends BaseAdapter {
		/**
		 * Not null after construction; empty when no chapter is current.
		 */
		List<CategoryInfo> sources;
		private LayoutInflater inflater;
		final NovelContentPage page;
		
		public SourceAdapter(NovelContentPage page) {
			super();
			
			this.page =  page;
			inflater = (LayoutInflater) page.getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			sources = new ArrayList<CategoryInfo>();
			refreshSources();
		}
		
		public void refreshSources() {
			sources.clear();
			
			//Add the current display source.
			if (page.curChapter != null) {
				// The current source goes first, with an empty id and name; only its URL is used
				// for display.
				CategoryInfo category = new CategoryInfo();
				category.catId = "";
				category.catName = "";
				category.catUrl = page.curChapter.sourceUrl;			
				sources.add(category);
				
			
				for (int i = 0; page.curChapter.sourceList != null && i < page.curChapter.sourceList.size(); i++) {
					CategoryInfo cat = (CategoryInfo) page.curChapter.sourceList.get(i);
					Log.d("NovelContentPage", "DUMP SOURCE: " + cat.catUrl);
					// Sources are compared by site name, not by full URL, so another URL on the
					// current site is dropped as a duplicate.
					if(!NovelContentPage.extractSiteName(
						page.curChapter.sourceUrl).equals(
						NovelContentPage.extractSiteName(cat.catUrl)) ) {
						sources.add(cat);
						
					} else {
						Log.d("NovelContentPage", "Duplicate source");
					}
				}
			}
		}

		@Override
		public int getCount() {
			return null == sources ? 0 : sources.size();
		}

		@Override
		public Object getItem(int position) {
			return null == sources ? null : sources.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is ignored, so a highlight
			// from an earlier row never carries over.
			View view = inflater.inflate(R.layout.source_item, null);
			
			TextView sourceView = (TextView) view.findViewById(R.id.source_name);
			
			if (null != sources) {
				String source = NovelContentPage.extractSiteName((sources.get(position)).catUrl);
				// The current source is shown pressed with white text.
				if (source.equals(NovelContentPage.extractSiteName(page.currentSource.catUrl))) {
					sourceView.setBackgroundResource(R.drawable.content_source_item_bg_press);
					sourceView.setTextColor(Color.WHITE);		
				}
				
				String sourceName = page.getContext().getResources().getString(R.string.source);
				// The label is the source string followed by the site name.
				sourceView.setText(sourceName + source );
			}
			
			return view;
		}
	}
