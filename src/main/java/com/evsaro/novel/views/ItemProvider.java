/*
 * Supplies an array of items and the span of each by index.
 */
package com.evsaro.novel.views;

public abstract interface ItemProvider
{
  public abstract int getItemSpan(int index);

  public abstract Object[] getItems();
}
