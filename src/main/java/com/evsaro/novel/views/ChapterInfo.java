package com.evsaro.novel.views;

/**
 * Chapter title, subtitle and count for the header of a page.
 */
final class ChapterInfo {
  final PageFlipper flipper;
  
  String subtitle;
  
  String title;
  
  int count;
  
  ChapterInfo(PageFlipper flipper) {
    this.flipper = flipper;
  }
}
