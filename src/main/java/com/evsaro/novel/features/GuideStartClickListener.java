package com.evsaro.novel.features;

import android.view.View;

import com.evsaro.novel.features.utils.ReaderSettings;

final class GuideStartClickListener implements View.OnClickListener {
	final GuideActivity owner;
	
	GuideStartClickListener(GuideActivity guideActivity) {
		this.owner = guideActivity;
	}
	
	@Override
	public final void onClick(View view) {
		ReaderSettings.getInstance().markGuideShown();
		owner.dispatchAction(owner.guideEvent, null);
	}
}
