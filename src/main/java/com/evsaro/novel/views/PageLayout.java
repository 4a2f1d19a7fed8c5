/*
 * FrameLayout whose constructors and touch interception pass straight to FrameLayout, so it lays
 * out and intercepts touches exactly as its parent class does.
 */
package com.evsaro.novel.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class PageLayout extends FrameLayout
{
	/** Ctor. */
	public PageLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/** Ctor. */
	public PageLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/** Override */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		return super.onInterceptTouchEvent(ev);
	}
}
