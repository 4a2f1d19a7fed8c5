/*
 * Shows catalog section names as radio rows for the cover page, with only the row at the inherited
 * selected position checked.
 */
package com.evsaro.novel.features;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evsaro.novel.R;

public final class CatalogSectionAdapter extends StringListAdapter
{
	final NovelCoverActivity coverPage;
	
	public CatalogSectionAdapter(NovelCoverActivity coverPage)
	{
		super(coverPage.getContext());
		this.coverPage = coverPage;
	}

	/**
	 * A row is inflated and its holder stored as the view tag only when convertView is null;
	 * recycled rows take their holder back from the tag. The radio is cleared first because a
	 * recycled row may still show an earlier check.
	 */
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		RadioItemHolder holder;
		if (convertView == null)
		{
			convertView = this.inflater.inflate(R.layout.catalog_section_item, null);
			holder = new RadioItemHolder(this.coverPage);
			holder.name = ((TextView)convertView.findViewById(R.id.item_name));
			holder.radio = ((RadioButton)convertView.findViewById(R.id.item_bt));
			convertView.setTag(holder);
		}else
			holder = (RadioItemHolder)convertView.getTag();
		String section = (String)this.items.get(position);
		holder.name.setText(section);
		holder.radio.setChecked(false);
		if (this.selected == position)
			holder.radio.setChecked(true);
		return convertView;
	}
}
