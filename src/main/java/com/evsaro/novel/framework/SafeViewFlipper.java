/*
 * A ViewFlipper tied to its UiActivity that, when detaching from the window throws
 * IllegalArgumentException, stops flipping and logs the exception instead of letting it propagate.
 */
package com.evsaro.novel.framework;

import android.content.Context;
import android.widget.ViewFlipper;

import com.evsaro.util.Logger;

final class SafeViewFlipper extends ViewFlipper {
  /**
   * Activity
   */
  final UiActivity activity;

  /**
   * 构造函数
   */
  public SafeViewFlipper(UiActivity activity, Context context) {
    super(context);
    this.activity = activity;
  }

  @Override
  protected final void onDetachedFromWindow() {
    try {
      super.onDetachedFromWindow();
    } catch (IllegalArgumentException e) {
      stopFlipping();
      Logger.debug(e.toString());
    }
  }
}
