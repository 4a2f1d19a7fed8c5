/*
 * Static arrays of custom attribute ids; when one is passed to obtainStyledAttributes, an
 * attribute's position in its array is its index in the returned TypedArray.
 */
package com.evsaro.novel;

public final class AttrIds
{
  public static final int[] fastScrollViewAttrs = { R.attr.indicatorWidth, R.attr.indicatorHeight, R.attr.indicatorTextSize, R.attr.reservedFirst };
  public static final int[] menuViewAttrs = { R.attr.menuBackground, R.attr.menuSelection, R.attr.reservedSecond, R.attr.menuDividerColor, R.attr.menuTextColor };
  public static final int[] backgroundOrCountAttrs = { R.attr.backgroundOrCount };
  public static final int[] reservedFourthAttrs = { R.attr.reservedFourth };
}
