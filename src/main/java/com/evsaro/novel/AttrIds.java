package com.evsaro.novel;

public final class AttrIds
{
  public static final int[] fastScrollViewAttrs = { 2130771970, 2130771971, 2130771972, 2130771973 };
  public static final int[] menuViewAttrs = { 2130771974, 2130771975, 2130771976, 2130771977, 2130771978 };
  public static final int[] backgroundOrCountAttrs = { 2130771968 };
  public static final int[] reservedFourthAttrs = { 2130771969 };
}
