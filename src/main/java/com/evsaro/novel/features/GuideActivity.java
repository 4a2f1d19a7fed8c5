/*
 * Full-screen guide page whose start button dispatches a stored action code, and whose back key
 * works for only one code. onRestoreState sets guideEvent to 8449 unless the bundle supplies
 * "guideEvent", and GuideStartClickListener dispatches that value.
 */
package com.evsaro.novel.features;

import android.os.Bundle;
import android.view.View;

import com.evsaro.novel.R;

public final class GuideActivity extends BasePage {
    int guideEvent;
    private View startButton;

    protected GuideActivity() {
        super(R.layout.guide, false, false);
        disableAnimateOut();
    }

    @Override
    protected final void onFirstInit() {
        startButton = findView(R.id.guide_start_app);
        startButton.setOnClickListener(new GuideStartClickListener(this));
        setFullScreen(true);
    }

    @Override
    protected final void onRestoreState(Bundle bundle) {
        guideEvent = 8449;
        if (bundle != null && bundle.containsKey("guideEvent")) {
            guideEvent = bundle.getInt("guideEvent");
        }
    }

    /**
     * Back goes through BasePage only when guideEvent is 8194. Otherwise the method returns true
     * without going back.
     */
    @Override
    protected final boolean goBack() {
        if(8194 == guideEvent) {
            return super.goBack();
        }
        return true;
    }

    /**
     * Leaves full-screen mode before the content is cleared, undoing the setFullScreen(true) call
     * in onFirstInit.
     */
    @Override
    protected final void clearContentView() {
        setFullScreen(false);
        super.clearContentView();
    }
}
