/*
 * A vertical layout that can hide a header made of its first children: it grows its height by
 * theirs and scrolls up by that amount to move them out of sight, or back to 0 to show them.
 * onMeasure sums the header height. dispatchTouchEvent finds the child under a finger-down and
 * forwards every later event of the gesture to it. On release it may start a 500 ms Scroller
 * animation, which computeScroll steps until it ends. Scrolling back down happens only when the
 * inner view set by setInnerView is at its top.
 */
package com.evsaro.novel.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Scroller;

import com.evsaro.novel.AttrIds;

public class ScrollLinearLayout extends LinearLayout {

	/**
	 * Index of the last child counted as header, read from the first attribute of
	 * AttrIds.backgroundOrCountAttrs with a default of 0; onMeasure clamps it to the child count.
	 */
	private int mMeasureCount;

	/**
	 * Header height, which is the summed measured heights of children 0 to mMeasureCount that are
	 * not GONE, and also the full scroll distance.
	 */
	private int mContentHeight;

	private Scroller mScroller;

	private View mInnerView;

	private float mDownY;

	private View mTouchedView;

	/**
	 * Minimum vertical travel, in pixels, for a release to count as a swipe.
	 */
	private int mToushSlop;

	public final void resetScroll() {
		scrollTo(0, 0);
		// With no inner view, a downward swipe no longer scrolls back until setInnerView is called
		// again.
		mInnerView = null;
	}

	public final void setInnerView(View view) {
		mInnerView = view;
	}

	public ScrollLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray ta = getContext().obtainStyledAttributes(attrs,
				AttrIds.backgroundOrCountAttrs);
		mMeasureCount = ta.getInt(0, 0);
		ta.recycle();
		mScroller = new Scroller(context);
		mToushSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mContentHeight = 0;
		// With 3 children and a count of 5 the index becomes 2, so the loop stays within the
		// children.
		if (mMeasureCount >= getChildCount()) {
			mMeasureCount = getChildCount() - 1;
		}
		for (int idx = 0; idx <= mMeasureCount; ++idx) {
			View child = getChildAt(idx);
			if (child != null && child.getVisibility() != GONE) {
				mContentHeight += child.getMeasuredHeight();
			}
		}
		// Measuring again with an EXACTLY spec adds the header height to the first pass's height,
		// making the layout taller than that height by exactly the distance it can scroll.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
				getMeasuredHeight() + mContentHeight,
				MeasureSpec.EXACTLY));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		final int actionPerformed = ev.getAction();
		float x = ev.getX();
		float y = ev.getY();
		final int scrollY = getScrollY();
		switch (actionPerformed) {
		case MotionEvent.ACTION_DOWN:
			mDownY = y;
			Rect frame = new Rect();
			// Hit rects are in content coordinates, so the touch point is shifted by the current
			// scroll before testing.
			float scrolledX = x + getScrollX();
			float scrolledY = y + getScrollY();
			int count = getChildCount();
			View itr = null;
			for (int idx = 0; idx < count; ++idx) {
				itr = getChildAt(idx);
				if (itr != null && itr.getVisibility() != GONE) {
					itr.getHitRect(frame);
					if (frame.contains((int) scrolledX, (int) scrolledY)) {
						break;
					}
				}
				// Reset each round so that when no child matches, itr ends null and the gesture
				// goes to no child.
				itr = null;
			}
			mTouchedView = itr;
			break;
		case MotionEvent.ACTION_UP:
			float deltaY = mDownY - y;
			// A release while an animation is still running starts nothing.
			if (mScroller.isFinished()) {
				if (Math.abs(deltaY) > mToushSlop) {
					// Finger moved up: the animation starts at 0 and runs mContentHeight pixels,
					// for example 0 to 120 when the header is 120 tall.
					if (deltaY > 0 && scrollY != mContentHeight) {
						mScroller.startScroll(0, 0, 0, mContentHeight, 500);
						invalidate();
						break;
					}
					boolean valid = false;
					// The inner view counts as at its top when it has no children, when a ListView
					// shows its first item with that item's top not above the list, or when a
					// ScrollView's scrollY is 0; any other ViewGroup type with children does not
					// count.
					if (mInnerView != null && mInnerView instanceof ViewGroup) {
						if (((ViewGroup) mInnerView).getChildCount() == 0) {
							valid = true;
						} else {
							if (mInnerView instanceof ListView) {
								ListView listView = (ListView) mInnerView;
								View c = listView.getChildAt(0);
								if (listView.getFirstVisiblePosition() == 0
										&& c.getTop() >= 0) {
									valid = true;
								}
							} else if (mInnerView instanceof ScrollView) {
								ScrollView scrollView = (ScrollView) mInnerView;
								int sy = scrollView.getScrollY();
								if (sy == 0) {
									valid = true;
								}
							}
						}
					}
					// Finger moved down past the slop with the inner content at its top and the
					// layout scrolled: animate from mContentHeight back to 0.
					if (valid && deltaY < 0 && scrollY != 0) {
						mScroller.startScroll(0, mContentHeight, 0,
								mContentHeight * -1, 500);
						invalidate();
					}
				}
			}
			break;
		default:
			break;
		}
		if (mTouchedView != null) {
			// The event is shifted into the touched child's coordinates and passed on for every
			// action, including the moves this layout itself ignores.
			ev.setLocation(getScrollX() + x - mTouchedView.getLeft(), getScrollY() + y
					- mTouchedView.getTop());
			mTouchedView.dispatchTouchEvent(ev);
		}
		// super.dispatchTouchEvent is not called, so the forward above is the only way children
		// receive touches.
		return true;
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset is true while the animation runs; each frame moves to the current Y
		// and posts another redraw, which leads back here.
		if (mScroller.computeScrollOffset()) {
			scrollTo(0, mScroller.getCurrY());
			postInvalidate();
		}
	}

}
