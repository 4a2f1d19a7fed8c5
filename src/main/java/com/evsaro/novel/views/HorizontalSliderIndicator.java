/*
 * Draws a fixed 40 by 5 pixel rounded bar in one opaque colour at the view's origin. It starts
 * invisible, and draw paints only the bar, not the default background.
 */
package com.evsaro.novel.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class HorizontalSliderIndicator extends View {

    private int width = 40;

    private Paint paint;

    private RectF bar;

    public HorizontalSliderIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setColor(0xff2073b8);
        bar = new RectF(0, 0, 40, 5);
        this.setVisibility(INVISIBLE);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRoundRect(bar, 2, 2, paint);
    }
}
