/*
 * Holds one tab's title, its selected, normal and pressed icons, and a state number that chooses
 * which icon getBitmap returns. pressState switches to state 2 and remembers the state it left;
 * restoreState goes back to that state. Pressing again while in state 2 keeps the remembered
 * state, so one restore still returns to the state before the first press.
 */
package com.evsaro.novel.views;

import android.graphics.Bitmap;

final class TabState {
  final TabView tabView;
  
  private int state;
  
  private int previousState;
  
  private String title;
  
  Bitmap selectedIcon;
  
  private Bitmap normalIcon;
  
  private Bitmap pressedBitmap;
  
  public TabState(TabView tabView) {
    this.tabView = tabView;
    this.state = 0;
    this.previousState = 0;
    this.title = "";
    this.selectedIcon = null;
    this.normalIcon = null;
    this.pressedBitmap = null;
  }
  
  public final String getTitle() {
    return this.title;
  }
  
  public final void setBitmaps(Bitmap selected, Bitmap normal, Bitmap pressed) {
    this.selectedIcon = null;
    this.selectedIcon = selected;
    this.normalIcon = null;
    this.normalIcon = normal;
    this.pressedBitmap = null;
    this.pressedBitmap = pressed;
  }
  
  /**
   * In state 0 the selected flag chooses the selected icon over the normal one; states 1 and 2
   * ignore it.
   */
  final Bitmap getBitmap(boolean selected) {
    Bitmap bitmap;
    switch (this.state) {
      case 0:
        bitmap = selected ? this.selectedIcon : this.normalIcon;
        break;
      case 1:
        bitmap = this.normalIcon;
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
    // Before any pressState, previousState is 0, so this sets state 0.
    this.state = this.previousState;
  }
  
  public final void pressState() {
    if (this.state != 2) {
      this.previousState = this.state;
      this.state = 2;
    } 
  }
}
