/*
 * Closes the open account dropdown and goneBlank on a click on loginAll, then detaches itself so
 * later clicks on loginAll do nothing here.
 */
package com.evsaro.novel.features;

import android.view.View;

final class DismissDropdownListener implements View.OnClickListener {
    final DropdownToggleListener owner;

    DismissDropdownListener(DropdownToggleListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        owner.owner.numberList.setVisibility(View.GONE);
        owner.owner.goneBlank.setVisibility(View.GONE);
        owner.owner.loginAll.setOnClickListener(null);
    }
}
