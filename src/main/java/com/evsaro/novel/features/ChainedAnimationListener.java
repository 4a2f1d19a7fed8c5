/*
 * Loads an animation resource for one view and registers itself as that animation's listener. It
 * forwards start, repeat and end callbacks to an optional delegate held in listener.
 */
package com.evsaro.novel.features;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

final class ChainedAnimationListener implements Animation.AnimationListener {
	final NovelContentPage page;
	View view;
	Animation animation;
	Animation.AnimationListener listener;

	public ChainedAnimationListener(NovelContentPage page, View view, int animId) {
		this.page = page;
		this.view = view;
		this.animation = AnimationUtils.loadAnimation(
				page.getContext(), animId);
		// Because this object is the animation's only listener, the delegate gets the callbacks
		// only by being assigned to the listener field.
		this.animation.setAnimationListener(this);
	}

	public final void start() {
		if (view != null && animation != null) {
			view.startAnimation(animation);
			// The delegate is cleared right after the animation starts, so a delegate set before
			// start is dropped; only one assigned afterwards receives the callbacks.
			listener = null;
		}
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		if (listener != null) {
			listener.onAnimationEnd(animation);
		}
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
		if (listener != null) {
			listener.onAnimationRepeat(animation);
		}
	}

	@Override
	public final void onAnimationStart(Animation animation) {
		if (listener != null) {
			listener.onAnimationStart(animation);
		}
	}
}
