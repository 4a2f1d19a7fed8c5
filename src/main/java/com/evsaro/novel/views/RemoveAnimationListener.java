package com.evsaro.novel.views;

import android.view.animation.Animation;

/**
 * Refreshes the shelf once the removed novel's row has faded out.
 */
final class RemoveAnimationListener implements Animation.AnimationListener
{
	final RemoveNovelTask task;

	RemoveAnimationListener(RemoveNovelTask task)
	{
		super();
		this.task = task;
	}

	@Override
	public final void onAnimationEnd(Animation animation)
	{
		this.task.shelfView.refreshShelf();
	}

	@Override
	public final void onAnimationRepeat(Animation animation)
	{
	}

	@Override
	public final void onAnimationStart(Animation animation)
	{
	}
}
