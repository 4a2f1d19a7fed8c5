/*
 * Opens or closes the account-history dropdown when the account field's right drawable is tapped,
 * switching numberList and goneBlank together. When it opens the list, it puts a
 * DismissDropdownListener on loginAll so that a click there closes it again.
 */
package com.evsaro.novel.features;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

final class DropdownToggleListener extends DrawableTouchListener {
    final LoginActivity owner;

    DropdownToggleListener(LoginActivity owner, EditText editText) {
        super(owner, editText);
        this.owner = owner;
    }

    @Override
    public final boolean onDrawableClick(MotionEvent event) {
        super.onDrawableClick(event);
        // An empty history list is never opened.
        if (owner.numberList.getCount() > 0) {
            int visibility = owner.numberList.getVisibility();
            owner.numberList.setVisibility((visibility == View.VISIBLE) ? View.GONE
                    : View.VISIBLE);
            owner.goneBlank
                    .setVisibility((visibility == View.VISIBLE) ? View.GONE
                            : View.VISIBLE);
            if (owner.numberList.getVisibility() == View.VISIBLE) {
                owner.loginAll.setOnClickListener(new DismissDropdownListener(this));
            }
        }
        // Returning false leaves the touch unconsumed, so the EditText still handles it.
        return false;
    }
}
