package com.evsaro.novel.views;

import android.graphics.Bitmap;

/**
 * Holds the bitmaps for one tab and a state of 0, 1 or 2; pressing saves the prior state so it can
 * be restored.
 */
final class TabState {
  final TabView tabView;
  
  private int state;
  
  private int previousState;
  
  private String title;
  
  Bitmap normalBitmap;
  
  private Bitmap activeBitmap;
  
  private Bitmap pressedBitmap;
  
  public TabState(TabView tabView) {
    this.tabView = tabView;
    this.state = 0;
    this.previousState = 0;
    this.title = "";
    this.normalBitmap = null;
    this.activeBitmap = null;
    this.pressedBitmap = null;
  }
  
  public final String getTitle() {
    return this.title;
  }
  
  public final void setBitmaps(Bitmap normal, Bitmap active, Bitmap pressed) {
    this.normalBitmap = null;
    this.normalBitmap = normal;
    this.activeBitmap = null;
    this.activeBitmap = active;
    this.pressedBitmap = null;
    this.pressedBitmap = pressed;
  }
  
  /**
   * In state 0 the selected flag chooses normal over active; states 1 and 2 ignore it.
   */
  final Bitmap getBitmap(boolean selected) {
    Bitmap bitmap;
    switch (this.state) {
      case 0:
        bitmap = selected ? this.normalBitmap : this.activeBitmap;
        break;
      case 1:
        bitmap = this.activeBitmap;
        break;
      case 2:
        bitmap = this.pressedBitmap;
        break;
      default:
        bitmap = null;
        break;
    } 
    return bitmap;
  }
  
  public final int getState() {
    return this.state;
  }
  
  public final void restoreState() {
    this.state = this.previousState;
  }
  
  public final void pressState() {
    // Guard stops repeated presses from overwriting the saved state with 2.
    if (this.state != 2) {
      this.previousState = this.state;
      this.state = 2;
    } 
  }
}
