package com.evsaro.novel.views;

/**
 * Holds a chapter's content, offset, title and id, as last asked of the flipper that owns them.
 */
final class PageInfo {
  final PageFlipper flipper;
  
  String content;
  
  int offset;
  
  String chapterTitle;
  
  String chapterId;
  
  public PageInfo(PageFlipper flipper, String content, int offset, String chapterTitle, String chapterId) {
    this.flipper = flipper;
    this.content = content;
    this.offset = offset;
    this.chapterTitle = chapterTitle;
    this.chapterId = chapterId;
  }
}
