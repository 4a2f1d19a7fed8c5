/*
 * Draws a vertical scroll indicator: a rounded track filling the view and a rounded thumb whose
 * length is scrollProgress times the view height. Both rectangles are recomputed on each size
 * change. When autoHide is on, each size change also shows the view and schedules the hide task
 * for 3 seconds later, cancelling any earlier one.
 */
package com.evsaro.novel.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class VerticalSliderIndicator extends View {

	private Paint thumbPaint;
	private Paint trackPaint;
	private int thumbLength;
	private float scrollProgress;
	private RectF backgroundRect;
	private RectF thumbRect;
	private PageMarker sliderListener;
	private boolean autoHide;
	private Runnable hideRunnable;
	private Handler handler;

	public VerticalSliderIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		autoHide = false;

		thumbPaint = new Paint();
		thumbPaint.setColor(0xFF5E2E13);

		thumbRect = new RectF(0, 0, 5, 40);

		trackPaint = new Paint();
		trackPaint.setColor(0xFFA1806E);
		setVisibility(View.VISIBLE);
		handler = new Handler();
		hideRunnable = new IndicatorTask(this);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		int height = getHeight();
		if (height >= 0) {
			// For example, a progress of 0.25 in a 400-pixel view gives a 100-pixel thumb; the
			// thumb keeps its top and spans the full width.
			thumbLength = (int) (scrollProgress * height);
			thumbRect.bottom = thumbRect.top + thumbLength;
			thumbRect.right = getWidth();
			postInvalidate();
			if (autoHide) {
				show();
				// Removing the pending task first means only the latest change's timer can hide
				// the view.
				handler.removeCallbacks(hideRunnable);
				handler.postDelayed(hideRunnable, 3000);
			}
		}
		// backgroundRect is created only here, so a size change must happen before draw can use
		// it.
		backgroundRect = new RectF(0, 0, w, h);
	}

	@Override
	public void draw(Canvas canvas) {
		// Only the track and thumb are painted, with 5-pixel corner radii; View's own draw is not
		// called.
		canvas.drawRoundRect(backgroundRect, 5, 5, trackPaint);
		canvas.drawRoundRect(thumbRect, 5, 5, thumbPaint);
	}

	public final void setColors(int track, int thumb) {
		thumbPaint.setColor(thumb);
		trackPaint.setColor(track);
		postInvalidate();
	}

	public final void show() {
		setVisibility(VISIBLE);
		postInvalidate();
	}

	public final void hide() {
		setVisibility(INVISIBLE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;
		if (event.getAction() == MotionEvent.ACTION_DOWN
				&& sliderListener != null) {
			result = true;
		}
		return result;
	}

}
