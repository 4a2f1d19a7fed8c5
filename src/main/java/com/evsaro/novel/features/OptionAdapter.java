package com.evsaro.novel.features;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evsaro.novel.R;

/**
 * Option dialog list; reuses the section item layout with one radio row per label.
 */
public final class OptionAdapter extends StringListAdapter
{
	final SettingsFragment settings;

	public OptionAdapter(SettingsFragment paramSettingsFragment)
	{
		super(paramSettingsFragment.getContext());
		settings = paramSettingsFragment;
	}

	public final View getView(int position, View convertView, ViewGroup parent)
	{
		RadioItemHolder2 localRadioItemHolder2;
		if (convertView == null)
		{
			convertView = this.inflater.inflate(R.layout.catalog_section_item, null);
			localRadioItemHolder2 = new RadioItemHolder2(this.settings);
			localRadioItemHolder2.label = ((TextView)convertView.findViewById(R.id.item_name));
			localRadioItemHolder2.radio = ((RadioButton)convertView.findViewById(R.id.item_bt));
			convertView.setTag(localRadioItemHolder2);
		}else
			localRadioItemHolder2 = (RadioItemHolder2)convertView.getTag();
		String str = (String)this.items.get(position);
		localRadioItemHolder2.label.setText(str);
		// Unchecked first so a recycled row does not keep an old check.
		localRadioItemHolder2.radio.setChecked(false);
		if (this.selected == position)
			localRadioItemHolder2.radio.setChecked(true);
		return convertView;
	}
}
