/*
 * Adapter for the search view's suggestion list. It holds SearchKeyword entries built from plain
 * words or history words, and draws each row with an icon and the keyword, coloring the part that
 * matches the search view's last query. Icons are decoded on first use and kept. None of the
 * methods that change the list call notifyDataSetChanged, so callers must do that themselves.
 */
package com.evsaro.novel.views;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsaro.novel.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class SearchSuggestionAdapter extends BaseAdapter
{
	/**
	 * Opaque colors: hintColor for the keyword text, textColor for the span matching the query,
	 * and clearColor for the text of history rows.
	 */
	public final int hintColor;
	public final int textColor;
	public final int clearColor;
	final MainSearchView searchView;
	private List items;
	private Bitmap searchIcon;
	private Bitmap historyIcon;
	private Bitmap clearIcon;

	SearchSuggestionAdapter(MainSearchView searchView)
	{
		super();
		this.hintColor = Color.argb(255, 163, 163, 163);
		this.textColor = Color.argb(255, 47, 47, 47);
		this.clearColor = Color.argb(255, 94, 46, 19);
		this.searchView = searchView;
	}

	/**
	 * Appends rather than replaces: existing items stay, and the words are added without the
	 * duplicate check that addWord makes. null only empties the list.
	 */
	public final void setWords(List words)
	{
		if (words == null)
		{
			if (this.items != null)
			{
				this.items.clear();
			}
		}
		else
		{
			if (this.items == null)
			{
				this.items = new ArrayList(10);
			}
			Iterator itr = words.iterator();
			String word;

			while (itr.hasNext())
			{
				word = (String)itr.next();
				final SearchKeyword kw = new SearchKeyword(this.searchView, word);
				this.items.add(kw);
			}
		}
	}

	/**
	 * Compares keyword text exactly and case-sensitively; a null word never matches.
	 */
	public final boolean contains(String word)
	{		
		if (word != null)
		{
			if (this.items != null)
			{
				Iterator itr = this.items.iterator();
		
				while (itr.hasNext())
				{
					SearchKeyword kw = (SearchKeyword)itr.next();
					if (kw.keyword.equals(word))
					{
						return true;
					}
				}
			}
		}
		return false;
	}

	public final void clear()
	{
		if (this.items != null)
		{
			this.items.clear();
		}
	}

	public final void addKeyword(String word)
	{
		this.addWord(word, false);
	}

	/**
	 * Skips a word already present whatever its fromHistory flag, so a history word is not added
	 * when a plain entry with the same text exists.
	 */
	public final void addWord(String word, boolean fromHistory)
	{		
		if (this.items == null)
		{
			this.items = new ArrayList(10);
		}

		if (!this.contains(word))
		{
			final SearchKeyword kw = new SearchKeyword(this.searchView, word, fromHistory);
			this.items.add(kw);
		}
	}

	/**
	 * The duplicate check uses List.contains, that is SearchKeyword's equals, rather than the text
	 * comparison in contains.
	 */
	public final void addItem(SearchKeyword kw)
	{
		if (this.items == null)
		{
			this.items = new ArrayList(10);
		}
		if (!this.items.contains(kw))
		{
			this.items.add(kw);
		}
	}

	public final int getCount()
	{
		return (this.items == null ) ? 0 : this.items.size();
	}

	@Override 
	public final Object getItem(int position)
	{
		// No range check: an index outside the list throws from List.get.
		return (this.items == null ) ? null : (SearchKeyword)this.items.get(position);
	}

	@Override 
	public final long getItemId(int position)
	{
		return position;
	}

	@Override 
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		View view = null;
		SearchItemHolder holder = null;
		// items must be non-null here; getCount returns 0 for null, so the list asks for no rows
		// in that case.
		SearchKeyword kw = (SearchKeyword)this.items.get(position);
		if (convertView == null)
		{
			view = View.inflate(this.searchView.getContext(), R.layout.smart_item, null);
			holder = new SearchItemHolder(this);
			holder.wordView = (TextView)view.findViewById(R.id.item_word);
			holder.iconView = (ImageView)view.findViewById(R.id.item_icon);
			view.setTag(holder);
		}
		else
		{
			view = convertView;
			holder = (SearchItemHolder)view.getTag();
		}
		holder.item = kw;
		// Three looks: history rows get the clear icon and clearColor; other rows get the history
		// icon when visible, or else the search icon, both in hintColor.
		if (kw.fromHistory)
		{
			if (this.clearIcon == null)
			{
				this.clearIcon = this.loadIcon(R.drawable.icon_clear);
			}
			holder.iconView.setImageBitmap(this.clearIcon);
			holder.wordView.setTextColor(this.clearColor);
		}
		else
		{
			if (kw.visible)
			{
				if (this.historyIcon == null)
				{
					this.historyIcon = this.loadIcon(R.drawable.icon_history);
				}
				holder.iconView.setImageBitmap(this.historyIcon);
				holder.wordView.setTextColor(this.hintColor);
			}
			else
			{
				if (this.searchIcon == null)
				{
					this.searchIcon = this.loadIcon(R.drawable.icon_search);
				}
				holder.iconView.setImageBitmap(this.searchIcon);
				holder.wordView.setTextColor(this.hintColor);
			}
		}
		// Only the first occurrence of the query is highlighted. For example, keyword "abcabc"
		// with query "bc" colors the span 1 to 3 (end exclusive), which is characters 1 and 2. A
		// null or empty query, or no match, shows plain text.
		int start = -1;
		SpannableStringBuilder spannable = null;
		if (this.searchView.lastQuery != null)
		{
			if (this.searchView.lastQuery.length() > 0)
			{
				spannable = new SpannableStringBuilder(kw.keyword);
				start = kw.keyword.indexOf(this.searchView.lastQuery);
			}
		}
		if (start >= 0 && spannable != null)
		{
			ForegroundColorSpan span = new ForegroundColorSpan(this.textColor);
			spannable.setSpan(span, start, start+this.searchView.lastQuery.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.wordView.setText(spannable);
		}
		else
		{
			holder.wordView.setText(kw.keyword);
		}
		return view;
	}

	/**
	 * Decodes the raw resource stream and closes it afterwards; a close failure is only printed.
	 * Returns whatever decodeStream returns, which is null when it cannot decode.
	 */
	private final Bitmap loadIcon(int id)
	{
		final Resources resources = this.searchView.getResources();
		InputStream is = resources.openRawResource(id);
		Bitmap bitmap = BitmapFactory.decodeStream(is);
		try
		{
			is.close();
		}		
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
		return bitmap;
	}
}
