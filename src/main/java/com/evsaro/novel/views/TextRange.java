/*
 * Start and end character offsets of one span; both start at 0.
 */
package com.evsaro.novel.views;

final class TextRange {
  int start;
  
  int end;
  
  TextRange() {}
}
