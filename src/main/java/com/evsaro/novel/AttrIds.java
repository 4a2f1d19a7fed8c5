package com.evsaro.novel;

public final class AttrIds
{
  public static final int[] attrIdsFirst = { 2130771970, 2130771971, 2130771972, 2130771973 };
  public static final int[] attrIdsSecond = { 2130771974, 2130771975, 2130771976, 2130771977, 2130771978 };
  public static final int[] attrIdsThird = { 2130771968 };
  public static final int[] attrIdsFourth = { 2130771969 };
}
