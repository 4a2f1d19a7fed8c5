/*
 * A click on the setting button sends action 8454 to the main page.
 */
package com.evsaro.novel.features;

import android.view.View;

final class SettingClickListener implements android.view.View.OnClickListener {

	final MainActivity page;

	SettingClickListener(MainActivity page) {
		this.page = page;
	}

	@Override
	public final void onClick(View view) {
		page.dispatchAction(8454, null);
	}
}
