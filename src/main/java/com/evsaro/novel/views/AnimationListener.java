/*
 * Receives one call when an animation starts and another when it ends.
 */
package com.evsaro.novel.views;

public interface AnimationListener {
  void onAnimStart();
  
  void onAnimEnd();
}
