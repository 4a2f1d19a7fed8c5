/*
 * Shows option labels for the settings page's choice dialogs as radio rows, reusing the catalog
 * section row layout. The row at the inherited selected index is the one checked.
 */
package com.evsaro.novel.features;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evsaro.novel.R;

public final class OptionAdapter extends StringListAdapter
{
	final SettingsFragment settings;

	public OptionAdapter(SettingsFragment settingsFragment)
	{
		super(settingsFragment.getContext());
		settings = settingsFragment;
	}

	/**
	 * A holder is created and tagged only for newly inflated rows. Recycled rows get theirs back
	 * from the tag.
	 */
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		OptionItemHolder holder;
		if (convertView == null)
		{
			convertView = this.inflater.inflate(R.layout.catalog_section_item, null);
			holder = new OptionItemHolder(this.settings);
			holder.label = ((TextView)convertView.findViewById(R.id.item_name));
			holder.radio = ((RadioButton)convertView.findViewById(R.id.item_bt));
			convertView.setTag(holder);
		}else
			holder = (OptionItemHolder)convertView.getTag();
		String label = (String)this.items.get(position);
		holder.label.setText(label);
		// Clearing first matters because a recycled row keeps its old checked state.
		holder.radio.setChecked(false);
		if (this.selected == position)
			holder.radio.setChecked(true);
		return convertView;
	}
}
