package com.evsaro.novel.features;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evsaro.novel.R;

/**
 * Section picker list: one radio row per section name, with only the selected position checked.
 */
public final class CatalogSectionAdapter extends StringListAdapter
{
	final NovelCoverActivity reader;
	
	public CatalogSectionAdapter(NovelCoverActivity paramNovelCoverActivity)
	{
		super(paramNovelCoverActivity.getContext());
		this.reader = paramNovelCoverActivity;
	}

	public final View getView(int position, View convertView, ViewGroup parent)
	{
		RadioItemHolder localRadioItemHolder;
		if (convertView == null)
		{
			convertView = this.inflater.inflate(R.layout.catalog_section_item, null);
			localRadioItemHolder = new RadioItemHolder(this.reader, (byte)0);
			localRadioItemHolder.name = ((TextView)convertView.findViewById(R.id.item_name));
			localRadioItemHolder.radio = ((RadioButton)convertView.findViewById(R.id.item_bt));
			convertView.setTag(localRadioItemHolder);
		}else
			localRadioItemHolder = (RadioItemHolder)convertView.getTag();
		String str = (String)this.items.get(position);
		localRadioItemHolder.name.setText(str);
		// Reset before checking because a recycled row may still carry the previous row's checked
		// state.
		localRadioItemHolder.radio.setChecked(false);
		if (this.selected == position)
			localRadioItemHolder.radio.setChecked(true);
		return convertView;
	}
}
