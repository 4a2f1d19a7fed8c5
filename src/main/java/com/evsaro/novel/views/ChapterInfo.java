package com.evsaro.novel.views;

/**
 * Chapter id, title and number of a pager; the title heads its pages.
 */
final class ChapterInfo {
  final PageFlipper flipper;
  
  String title;
  
  String chapterId;
  
  int number;
  
  ChapterInfo(PageFlipper flipper) {
    this.flipper = flipper;
  }
}
