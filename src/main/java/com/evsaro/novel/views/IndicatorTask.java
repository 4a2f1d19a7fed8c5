/*
 * When run, hides the VerticalSliderIndicator it was given.
 */
package com.evsaro.novel.views;

final class IndicatorTask implements Runnable {
  final VerticalSliderIndicator indicator;
  
  IndicatorTask(VerticalSliderIndicator indicator) {
    this.indicator = indicator;
  }
  
  @Override
  public final void run() {
    this.indicator.hide();
  }
}
