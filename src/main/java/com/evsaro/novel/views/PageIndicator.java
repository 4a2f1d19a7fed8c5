package com.evsaro.novel.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evsaro.novel.R;

/**
 * Row of page dots; the dot for the current page cross-fades to its highlighted state.
 */
public class PageIndicator extends ViewGroup
{
	private int count = 0;							///< The numbers of page. 
	private int currentPage = 0;
	private int indicatorRes;						///< The resource identity of the indicator drawable.
	
	/** Ctor. */
	public PageIndicator(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		setFocusable(false);
		setWillNotDraw(false);
		
		indicatorRes = R.drawable.page_indicator;
	}

	/** Override */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		if (count > 0)
		{
			layoutIndicators();
		}
	}

	/** Forms the all indicators. */
	private void layoutIndicators()
	{
		// Removes all attached views.
		detachAllViewsFromParent();
		
		Drawable drawable = getResources().getDrawable(indicatorRes);
		int dimen = drawable.getIntrinsicWidth();
		
		// Dots are one drawable width apart. For example, 5 dots of 10px need 5×10 + 4×10 = 90px,
		// and this formula gives 90.
		int width = count * dimen + ((count - 1) * dimen);
		
		int left = getWidth() / 2 - (width / 2);
		int top = getHeight() / 2 - (dimen / 2);
		
		// Add the children.
		int index = 0;
		while (index < count)
		{
			/// ---------------------------------------------------------------
			/// Constructs the instance of sub-view, and then discover its drawable.
			
			ImageView view = new ImageView(getContext());
			// Every dot needs its own TransitionDrawable so the dots transition independently; the
			// cast requires page_indicator to be a transition drawable.
			TransitionDrawable d = (TransitionDrawable)getResources().getDrawable(indicatorRes);
			
			d.setCrossFadeEnabled(true);
			
			view.setImageDrawable(d);
			
			/// ---------------------------------------------------------------
			/// Sets the layout-parameters and adds the view as child.
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
											ViewGroup.LayoutParams.FILL_PARENT,
											ViewGroup.LayoutParams.FILL_PARENT);
			
			view.setLayoutParams(params);
			
			/// ---------------------------------------------------------------
			/// Measure the view in which size.
			
			int ch = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(dimen, View.MeasureSpec.UNSPECIFIED), 0, params.height);
			int cw = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(dimen, View.MeasureSpec.EXACTLY), 0, params.width);
			
			view.measure(cw, ch);
			
			/// ---------------------------------------------------------------
			/// Layouts the view by params and gives the order of the view that we
			/// want to draw.
			
			cw = (dimen * index + (dimen * index)) + left;
			ch = top;
			view.layout(cw, ch, cw + dimen, ch + dimen);
			
			addViewInLayout(view, getChildCount(), params, true);
			
			/// -------------------------------------------------------------------
			/// The current-page 
			if (index == currentPage)
			{
				((TransitionDrawable)view.getDrawable()).startTransition(200);
			}
			
			++index;
		}
		
		postInvalidate();
	}
	
	public final int getCount()
	{
		return this.count;
	}
	
	/** Set the numbers of indicator. If the count is changed, the method will demands re-layout. */
	public final void setCount(int count)
	{
		if (count != this.count)
		{
			// Changing the count rebuilds every dot at once, even before the view has been sized.
			this.count = count;
			
			// Lays out all indicators again.
			layoutIndicators();
		}
	}
	
	/** 
	 * Get the index of current page, which is basic data type.
	 */
	public final int getCurrentPage()
	{
		return this.currentPage;
	}
	
	/** Set the index of current page. */
	public final void setCurrentPage(int index)
	{
		if (index != currentPage)
		{
			// Only the new current dot animates; all the others snap back to their first layer.
			currentPage = index;
			for (int i = 0; i < getChildCount(); ++i)
			{
				ImageView view = (ImageView)getChildAt(i);
				TransitionDrawable d = (TransitionDrawable)view.getDrawable();
				if (i == currentPage)
				{
					d.startTransition(50);
				}
				else
				{
					d.resetTransition();
				}
			}
		}
	}
}
