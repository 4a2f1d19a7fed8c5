/*
 * Sends an ACTION_DOWN that lands on an EditText's right-hand compound drawable to
 * onDrawableClick, which subclasses override; the base version returns false. The drawable is
 * captured once in the constructor, so one set on the field afterwards is the one tested.
 */
package com.evsaro.novel.features;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

class DrawableTouchListener implements View.OnTouchListener {
    final LoginActivity owner;
    private int touchSlop;
    Drawable clearDrawable;

    public DrawableTouchListener(LoginActivity owner, EditText editText) {
        this.owner = owner;
        // Widens the hit box by 10 pixels past each of its four edges.
        touchSlop = 10;
        Drawable[] drawables = editText.getCompoundDrawables();
        if (drawables != null && drawables.length == 4) {
            // Index 2 of getCompoundDrawables is the right drawable; if it is null, touches are
            // never matched.
            clearDrawable = drawables[2];
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && clearDrawable != null) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            // Horizontally the box runs from width minus drawable width minus slop to width minus
            // paddingRight plus slop; a 300-px view with a 40-px drawable and 8-px padding accepts
            // x from 250 to 302.
            Rect rect = clearDrawable.getBounds();
            // touch coordinates are relative to the view, so compare against its width
            if (x >= v.getWidth() - rect.width() - touchSlop
                    && x <= v.getWidth() - v.getPaddingRight() + touchSlop
                    && y >= v.getPaddingTop() - touchSlop
                    && y <= v.getHeight() - v.getPaddingBottom() + touchSlop) {
                return onDrawableClick(event);
            }
        }
        return false;
    }

    public boolean onDrawableClick(MotionEvent event) {
        return false;
    }
}
