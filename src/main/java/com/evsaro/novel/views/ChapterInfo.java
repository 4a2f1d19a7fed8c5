package com.evsaro.novel.views;

/**
 * Chapter title, subtitle and count for the header of a page.
 */
final class ChapterInfo {
  final PageFlipper flipper;
  
  String subtitle;
  
  String title;
  
  int count;
  
  private ChapterInfo(PageFlipper flipper) {
    this.flipper = flipper;
  }
  
  /**
   * The marker byte is ignored; it only selects this constructor.
   */
  ChapterInfo(PageFlipper flipper, byte marker) {
    this(flipper);
  }
}
