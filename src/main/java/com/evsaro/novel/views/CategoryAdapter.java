/*
 * Supplies Category rows to an Android list and handles taps on them. Each row view keeps a
 * CategoryViewHolder as its tag; getView fills it with the row's category, and onItemClick reads
 * it back to hand that category to the market view.
 */
package com.evsaro.novel.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evsaro.novel.R;

import java.util.ArrayList;
import java.util.List;

final class CategoryAdapter extends BaseAdapter
  implements AdapterView.OnItemClickListener
{

  final MainMarketView parent;
  List items;
  MainMarketView listener;

  public CategoryAdapter(MainMarketView view)
  {
    items = new ArrayList();
    this.parent = view;
  }

  public final void setItems(List list)
  {
    // A null list keeps the current items; otherwise they are replaced, without notifying
    // observers.
    if(list != null)
    {
      items.clear();
      items.addAll(list);
    }
  }

  @Override
public final int getCount()
  {
    return items.size();
  }

  @Override
public final Object getItem(int position)
  {
    return items.get(position);
  }

  @Override
public final long getItemId(int position)
  {
    return position;
  }

  @Override
public final View getView(int position, View view, ViewGroup group)
  {
    CategoryViewHolder viewHolder = null;
    // Inflates and tags a new row only when no recycled view is given; otherwise the holder is
    // read back from the tag.
    if(view == null)
    {
      view = MainMarketView.inflate(this.parent.getContext(), R.layout.categoryitem, null);
      viewHolder = new CategoryViewHolder(this.parent);
      viewHolder.nameView = (TextView)view.findViewById(R.id.cateitem);
      view.setTag(viewHolder);
    } else
    {
      viewHolder = (CategoryViewHolder)view.getTag();
    }
    Category category = (Category)items.get(position);
    viewHolder.nameView.setText(category.label);
    viewHolder.category = category;
    return view;
  }

  @Override
public final void onItemClick(AdapterView adapterView, View view, int position, long id)
  {
    CategoryViewHolder viewHolder = (CategoryViewHolder)view.getTag();
    if(viewHolder != null && viewHolder.category != null)
    {
      // Sends message 0x503 with the tapped category, then records the click by position.
      listener.sendToHandler(0x503, viewHolder.category);
      MainMarketView.countItemClick(parent, position);
    }
  }
}
