package com.evsaro.novel.features;

import android.os.Bundle;
import android.view.View;

final class SettingClickListener implements android.view.View.OnClickListener {

	final MainActivity page;

	SettingClickListener(MainActivity page2) {
		page = page2;
	}

	@Override
	public final void onClick(View view) {
		page.dispatchAction(8454, (Bundle) null);
	}
}
