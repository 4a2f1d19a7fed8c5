/*
 * Click listener for the guide's start button that dispatches the action code the GuideActivity
 * holds in guideEvent, with no extras.
 */
package com.evsaro.novel.features;

import android.view.View;

final class GuideStartClickListener implements View.OnClickListener {
	final GuideActivity owner;
	
	GuideStartClickListener(GuideActivity guideActivity) {
		this.owner = guideActivity;
	}
	
	@Override
	public final void onClick(View view) {
		owner.dispatchAction(owner.guideEvent, null);
	}
}
