/*
 * Lists share targets as icon-and-label rows, and when one is picked by radio, sends a plain-text
 * share intent to that target's package. The text is the SettingsFragment's content format filled
 * in with its Url. Rows are reused through a ShareItemHolder stored in each row's tag.
 */
package com.evsaro.novel.features;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsaro.novel.R;
import com.evsaro.novel.views.RadioSelectListener;

import java.util.List;

public final class ShareAdapter extends StringListAdapter implements RadioSelectListener {
    final SettingsFragment owner;
    private List shareItems;

    public ShareAdapter(SettingsFragment settingsFragment) {
        super(settingsFragment.getContext());
        this.owner = settingsFragment;
    }

    /**
     * Stores the caller's list reference rather than a copy, so later changes to that list are
     * read on the next bind.
     */
    public final void setShareItems(List shareItems) {
        this.shareItems = shareItems;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ShareItemHolder holder = null;

        if (convertView == null) {
            convertView = View.inflate(owner.getContext(), R.layout.shareitem, null);
            holder = new ShareItemHolder(owner);
            holder.icon = (ImageView) convertView.findViewById(R.id.item_icon);
            holder.label = (TextView) convertView.findViewById(R.id.item_label);

            convertView.setTag(holder);
        } else {
            holder = (ShareItemHolder) convertView.getTag();
        }

        // Binding is skipped while no items are set, leaving the inflated row empty.
        if (shareItems != null) {
            ShareItem item = (ShareItem) shareItems.get(position);
            holder.label.setText(item.label);
            holder.icon.setImageDrawable(item.icon);
        }

        return convertView;
    }

    @Override
    public final int getCount() {
        return shareItems == null ? 0 : shareItems.size();
    }

    @Override
    public final Object getItem(int position) {
        return shareItems == null ? null : (ShareItem) shareItems.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    /**
     * Builds an ACTION_SEND intent limited to the item's package and starts it from the fragment's
     * context. When no items are set, or the entry is null, nothing is sent.
     */
    @Override
    public final void onRadioSelected(int position) {
        ShareItem item = null;

        if (this.shareItems == null) {
            return;
        }

        item = (ShareItem) this.shareItems.get(position);
        if (item != null) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setPackage(item.packageName);
            // content is used as a format string with Url as its only argument; for example,
            // content "Read %s" with Url "abc" gives the text "Read abc".
            shareIntent.putExtra(Intent.EXTRA_TEXT,
                    String.format(owner.content, new Object[]{this.owner.Url}));

            shareIntent.setType("text/plain");
            this.owner.getContext().startActivity(shareIntent);
        }
    }
}
