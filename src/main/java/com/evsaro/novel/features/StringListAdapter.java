package com.evsaro.novel.features;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for string-list adapters with one selected position, 0 at first; subclasses provide
 * getView, which returns null here.
 */
public class StringListAdapter extends BaseAdapter
{
	protected Context context;
	protected List items = new ArrayList();
	protected LayoutInflater inflater;
	protected int selected;

	public StringListAdapter(Context paramContext)
	{
		this.context = paramContext;
		this.inflater = ((LayoutInflater)this.context.getSystemService("layout_inflater"));
		this.selected = 0;
	}

	/**
	 * Copies the given list; null empties it.
	 */
	public final void setItems(List paramList)
	{
		this.items.clear();
		if (paramList != null)
			this.items.addAll(paramList);
	}

	public final void setSelected(int paramInt)
	{
		this.selected = paramInt;
	}

	public int getCount()
	{
		int i = 0;
		if (this.items != null)
			i = this.items.size();
		return i;
	}

	public Object getItem(int paramInt)
	{
		Object localObject = null;
		if (this.items != null)
			localObject = (String)this.items.get(paramInt);
		return localObject;
	}

	public long getItemId(int paramInt)
	{
		return paramInt;
	}

	public View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
	{
		return null;
	}
}
