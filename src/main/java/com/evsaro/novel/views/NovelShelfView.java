/*
 * Grid that tiles a background bitmap down its height behind its items, starting from the first
 * child's top so the pattern moves as the grid scrolls, then draws the children with bitmap
 * filtering and anti-aliasing on. The bitmap comes from the first attribute of
 * AttrIds.backgroundOrCountAttrs, and touch events are passed on to GridView.
 */
package com.evsaro.novel.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.evsaro.novel.AttrIds;

public class NovelShelfView extends GridView
{
	private Bitmap background;
	private PaintFlagsDrawFilter drawFilter;

	private Dismissible listener;
	
	/** Ctor. */
	public NovelShelfView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		TypedArray attributes = getContext().obtainStyledAttributes(attrs, AttrIds.backgroundOrCountAttrs);
		int resId = attributes.getResourceId(0, 0);
		// A resource id of 0 means the attribute was not set; background stays null and no tiling
		// is drawn.
		if (resId != 0)
		{
			background = BitmapFactory.decodeResource(getResources(), resId);
		}
		attributes.recycle();
		
		// Clears no paint flags and adds bitmap filtering and anti-aliasing to whatever is drawn
		// under this filter.
		drawFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
	}
	
	/** 
	 * Override. 
	 * Tiles the background bitmap behind the children, then draws the children.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		if (background != null)
		{
			/// -----------------------------------------------------------------
			/// Start tiling at the first child's top so the background scrolls with the content.
			int top = 0, left = 0;
			if (getChildCount() > 0)
			{
				View child = getChildAt(0);
				// A child partly scrolled off the top has a negative top, so tiling starts above
				// the view and still covers its upper edge.
				top = child.getTop();
			}
			
			/// -----------------------------------------------------------------
			/// To draw the background.
			int contentWidth = background.getWidth();
			int contentHeight = background.getHeight();
			int width = getWidth();
			int height = getHeight();
			if (contentWidth != width)
			{
				// The scaled copy replaces the field, so later draws skip scaling until the width
				// changes; the tile height is kept.
				background = Bitmap.createScaledBitmap(background, width, contentHeight, false);
			}
			// With top at -30, tiles 100 px tall and a height of 250, tiles are drawn at -30, 70
			// and 170, and the loop stops at 270.
			while (top < height)
			{
				canvas.drawBitmap(background, left, top, null);
				
				// Move down forward a horizontal ribbon.
				top += contentHeight;
			}
		}
		
		/// ---------------------------------------------------------------------
		/// Filter bitmaps and anti-alias while drawing the children.
		canvas.setDrawFilter(drawFilter);
		// The filter is set before super so that every child is drawn with it.
		super.dispatchDraw(canvas);
	}

	/** Override */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			int x = (int)event.getX();
			int y = (int)event.getY();
			// pointToPosition maps the view-local point to an adapter position, or
			// INVALID_POSITION when no item lies under it.
			int pos = pointToPosition(x, y);
			if (pos == INVALID_POSITION)
			{
				if (listener != null)
				{
				}
			}
		}
		// Every event, including downs on empty space, still reaches GridView.
		return super.onTouchEvent(event);
	}
}
