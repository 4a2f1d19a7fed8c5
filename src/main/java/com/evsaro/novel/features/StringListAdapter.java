/*
 * Base list adapter over a list of strings with a selected index that starts at 0.
 * CatalogSectionAdapter and OptionAdapter build on it and supply the row views.
 */
package com.evsaro.novel.features;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class StringListAdapter extends BaseAdapter
{
	protected Context context;
	protected List items = new ArrayList();
	protected LayoutInflater inflater;
	protected int selected;

	public StringListAdapter(Context context)
	{
		this.context = context;
		this.inflater = ((LayoutInflater)this.context.getSystemService("layout_inflater"));
		this.selected = 0;
	}

	/**
	 * Copies the entries into the adapter's own list, so later changes to the caller's list are
	 * not seen. Null empties it.
	 */
	public final void setItems(List items)
	{
		this.items.clear();
		if (items != null)
			this.items.addAll(items);
	}

	public final void setSelected(int selected)
	{
		this.selected = selected;
	}

	public int getCount()
	{
		int count = 0;
		if (this.items != null)
			count = this.items.size();
		return count;
	}

	public Object getItem(int position)
	{
		Object item = null;
		if (this.items != null)
			item = (String)this.items.get(position);
		return item;
	}

	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * Produces no row view here. CatalogSectionAdapter and OptionAdapter override it to inflate
	 * their rows.
	 */
	public View getView(int position, View convertView, ViewGroup parent)
	{
		return null;
	}
}
