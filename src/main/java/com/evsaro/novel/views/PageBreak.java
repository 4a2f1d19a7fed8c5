/*
 * Holds one line's broken flag, which is false when created.
 */
package com.evsaro.novel.views;

final class PageBreak {
  final PageFlipper flipper;
  
  boolean broken;
  
  public PageBreak(PageFlipper flipper) {
    this.flipper = flipper;
    this.broken = false;
  }
}
