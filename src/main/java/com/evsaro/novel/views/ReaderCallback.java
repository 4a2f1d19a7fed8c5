package com.evsaro.novel.views;

/**
 * Told when the flipper shows a chapter, turns into the next or the previous one, or has no
 * chapter to turn to (0 next, -1 previous).
 */
public interface ReaderCallback {
  void onChapterMissing(int direction);
  
  boolean onNextChapter(String bookKey, String chapterId, String text);
  
  boolean onPreviousChapter(String bookKey, String chapterId, String text);
  
  void onChapterShown(String bookKey, String chapterId, String text);
}
