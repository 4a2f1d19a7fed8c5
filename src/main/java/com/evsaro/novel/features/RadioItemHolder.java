/*
 * Keeps a radio row's label and button, stored as the row's tag by CatalogSectionAdapter.
 */
package com.evsaro.novel.features;

import android.widget.RadioButton;
import android.widget.TextView;

final class RadioItemHolder
{
	TextView name;
	RadioButton radio;
	final NovelCoverActivity coverPage;

	RadioItemHolder(NovelCoverActivity coverPage)
	{
		this.coverPage = coverPage;
	}
}
