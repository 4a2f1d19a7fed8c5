/*
 * ListView that catches any Exception thrown by ListView's own touch handling and then reports the
 * event as not handled.
 */
package com.evsaro.novel.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class SafeListView extends ListView
{
	public SafeListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Stays false when super throws, so the failed event counts as not consumed.
		boolean result = false;
		try
		{
			result = super.onTouchEvent(event);
		}
		catch (Exception error)
		{
			// Ignore failures of the list's own touch handling.
		}
		return result;
	}
}
