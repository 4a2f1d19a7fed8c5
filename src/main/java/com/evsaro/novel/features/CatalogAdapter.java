/*
 * Lists the current novel's chapters from the page's chapter cache as catalog rows, and keeps a
 * matching array of numbered labels. refreshItems reloads the chapter list and rebuilds the
 * labels. The constructor reads the label strings before calling refreshItems, because the labels
 * are built from them. getView styles each row by the page's read mode, shows a loading label for
 * chapters that have no id yet, and bolds the current chapter. getItems hands the label array to
 * ItemProvider users.
 */
package com.evsaro.novel.features;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evsaro.novel.R;
import com.evsaro.novel.cache.ChapterInfo;
import com.evsaro.novel.views.ItemProvider;

import java.util.ArrayList;
import java.util.List;

//Adapter used to show the contents of the catalogue
final class CatalogAdapter extends BaseAdapter implements ItemProvider {
		/**
		 * Raw list from novelCache.getChapters, whose elements are cast to ChapterInfo in getView;
		 * when it is null, getCount returns 0.
		 */
		List items;
		/**
		 * One label per entry of items, in the same order.
		 */
		String[] itemNames;
		String loadingLabel;
		String numberLabel;
		String unitLabel;
		private LayoutInflater inflater;
		final NovelContentPage page;
		
		public CatalogAdapter(NovelContentPage page) {
			super();
			
			this.page =  page;
			inflater = (LayoutInflater) page.getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			
			numberLabel = page.getContext().getResources().getString(R.string.number);
			unitLabel = page.getContext().getResources().getString(R.string.novel_unit);
			loadingLabel = page.getContext().getResources().getString(R.string.loading_catalog);
			
			// Must come after the three labels are read, since refreshItems concatenates
			// numberLabel and unitLabel into each name.
			refreshItems();
		}
		
		/**
		 * Re-reads the chapter list for page.curNovel and rebuilds itemNames to match it.
		 */
		public void refreshItems() {
			ArrayList<String> tempItemList = new ArrayList <String>();
			items = page.novelCache.getChapters(page.curNovel);
			if (items != null) {
				for (int i = 0; i < items.size(); i++) {
					// Labels are 1-based: position 0 becomes numberLabel + "1" + unitLabel.
					tempItemList.add(numberLabel + (i + 1) + unitLabel);
				}
			}
			
			itemNames = null; 
			// A null chapter list gives an empty array rather than null, so getItems returns an
			// array after any refresh.
			itemNames = new String[tempItemList.size()];
			tempItemList.toArray(itemNames);
			tempItemList.clear();
		}
		
		@Override
		public int getCount() {
			return null == items ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			// With no list, Integer 0 is returned in place of a chapter.
			return null == items ? Integer.valueOf(0) : items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				// A recycled row is not re-inflated, but it is still restyled below, since the
				// read mode may have changed since it was drawn.
				view = inflater.inflate(R.layout.content_catalog_item, null);
			}
		
			TextView nameView = (TextView) view.findViewById(
					R.id.catalog_chapter_name);
			TextView arrowView = (TextView) view.findViewById(
					R.id.catalog_chapter_arrow);
			
			// Read mode 2 uses the night drawables and colour; every other value uses the day set.
			if (2 == page.readMode ) {
				view.setBackgroundResource(
					R.drawable.content_catalogitem_bg_night_sel);
				nameView.setTextColor(page.getResources().getColor(
					R.color.content_catalogitem_color_night));
				arrowView.setBackgroundResource(
					R.drawable.content_catalog_arrow_night);
			} else {
				view.setBackgroundResource(R.drawable.content_catalogitem_bg_sel);
				nameView.setTextColor(page.getResources().getColor(
					R.color.content_catalogitem_color));
				arrowView.setBackgroundResource(R.drawable.content_catalog_arrow);
			}
			// Bold is reset on every call, because a recycled row may have been bolded for the
			// current chapter.
			nameView.getPaint().setFakeBoldText(false);
			
			ChapterInfo chapterInfo = null;
			if(position < items.size()){
				chapterInfo =(ChapterInfo)items.get(position);
			}
			
			// A missing chapter or an empty id counts as not loaded, e.g. position 2 shows
			// loadingLabel + numberLabel + "3" + unitLabel.
			if (null == chapterInfo || 
					null == chapterInfo.chapterId || 
					chapterInfo.chapterId.equals("")) {
				nameView.setText(loadingLabel + numberLabel
						+ (position + 1) + unitLabel);
			} else {
				nameView.setText(((ChapterInfo)items.get(position)).title);
				// The current chapter is matched by chapterId, not by position.
				if (page.curChapter != null &&
					chapterInfo.chapterId.equals(page.curChapter.chapterId)) {
					nameView.getPaint().setFakeBoldText(true);
				}
			}
			
			return view;
		}
		
		@Override
		public int getItemSpan(int index) {
			return index;
		}
		
		@Override
		public Object[] getItems() {
			// Returns the array that refreshItems built.
			return itemNames;
		}
	}
