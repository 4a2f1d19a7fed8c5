package com.evsaro.novel.views;

/**
 * Holds a label, an offset, a path and a text, each tied to the flipper that owns them.
 */
final class PageInfo {
  final PageFlipper flipper;
  
  String label;
  
  int offset;
  
  String path;
  
  String text;
  
  public PageInfo(PageFlipper flipper, String label, int offset, String path, String text) {
    this.flipper = flipper;
    this.label = label;
    this.offset = offset;
    this.path = path;
    this.text = text;
  }
}
