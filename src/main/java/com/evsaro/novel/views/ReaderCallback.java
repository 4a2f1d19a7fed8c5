package com.evsaro.novel.views;

/**
 * Receives position updates and item add, remove and match calls keyed by three strings.
 */
public interface ReaderCallback {
  void setPosition(int position);
  
  boolean isMatch(String first, String second, String third);
  
  boolean removeItem(String first, String second, String third);
  
  void addItem(String first, String second, String third);
}
