package com.evsaro.novel.views;

/**
 * Public handle that builds pagers through the owning PageFlipper.
 */
public final class FlipperAccessor {
  final PageFlipper flipper;
  
  public FlipperAccessor(PageFlipper flipper) {
    this.flipper = flipper;
  }
  
  /**
   * Returns a pager that the flipper lays out for the chapter's content, from its first page.
   */
  public final Object createPager(String content, String chapterTitle, String chapterId) {
    return this.flipper.createPagerUnit(content, 0, chapterTitle, chapterId);
  }
}
