/*
 * Splash page that stays up for at least two seconds and then dispatches the next action through
 * message 1025. When settings exist and report a cache state of zero or less, WelcomeTask restores
 * the cache in the background and schedules 1025 itself. Otherwise 1025 is posted with a 2000
 * delay. Back and forward are swallowed while the page shows.
 */
package com.evsaro.novel.features;

import android.os.Bundle;

import com.evsaro.novel.R;
import com.evsaro.novel.features.utils.ReaderSettings;

public final class WelcomeActivity extends BasePage {
    private Bundle args;
    long startTime;

    protected WelcomeActivity() {
        super(R.layout.welcome, false, false);
        disableAnimateIn();
        disableAnimateOut();
        setInAnimations(0, 0);
        setOutAnimations(0, 0);
    }

    @Override
    protected final void onFirstInit() {
        args = null;
        ReaderSettings settings = ReaderSettings.getInstance();
        if (settings != null && settings.getCacheInitState() <= 0) {
            startTime = System.currentTimeMillis();
            new WelcomeTask(this, settings).execute(new Object());
        } else {
            dispatchMessage(1025, null, 2000);
        }
    }

    @Override
    protected final void clearContentView() {
        // Removing any pending 1025 keeps it from dispatching after the page's content has been
        // cleared.
        removeMessages(1025);
    }

    @Override
    protected final void onNavigate(String svcName, String action, Bundle bundle) {
        // Keeps the navigation bundle so that message 1025 can forward it.
        args = bundle;
        super.onNavigate(svcName, action, bundle);
    }

    @Override
    protected final boolean shouldShowWelcome() {
        return true;
    }

    @Override
    public final void onMessage(int msg, Object obj) {
        switch (msg) {
            default:
                super.onMessage(msg, obj);
                break;
            case 1025:
                // The default action is 8449. With no navigation bundle and the guide not yet
                // shown, 8456 is used instead, and the bundle, possibly null, is passed along.
                int action = 8449;
                if (args == null && !ReaderSettings.getInstance().isGuideShown()) {
                    action = 8456;
                }

                dispatchAction(action, args);
                return;
        }
    }

    @Override
    protected final boolean goBack() {
        return true;
    }

    @Override
    protected final boolean goForward() {
        return true;
    }
}
