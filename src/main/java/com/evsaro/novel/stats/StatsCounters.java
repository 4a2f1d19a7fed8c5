package com.evsaro.novel.stats;

public final class StatsCounters
{
  public static long startTime;
  public static long totalTime;
  public static long segmentStart;
  public static int[] pageCounts = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
  public static int[] navCounts = { 0, 0, 0, 0 };
  public static int[] readCounts = { 0, 0, 0, 0, 0 };
  public static int[] shelfCounts = { 0, 0, 0, 0 };
  public static int[] chapterCounts = { 0, 0, 0, 0, 0 };
  public static int[] fontCounts = { 0, 0, 0, 0 };
  public static int[] themeCounts = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
  public static int[] bookmarkCounts = { 0, 0, 0, 0 };

  public static void reset()
  {
    for (int i = 0; i < 4; i++)
      navCounts[i] = 0;
    for (int j = 0; j < 11; j++)
      pageCounts[j] = 0;
    for (int k = 0; k < readCounts.length; k++)
      readCounts[k] = 0;
    for (int l = 0; l < shelfCounts.length; l++)
      shelfCounts[l] = 0;
    for (int i1 = 0; i1 < chapterCounts.length; i1++)
      chapterCounts[i1] = 0;
    for (int i2 = 0; i2 < fontCounts.length; i2++)
      fontCounts[i2] = 0;
    for (int i3 = 0; i3 < themeCounts.length; i3++)
      themeCounts[i3] = 0;
    for (int i4 = 0; i4 < bookmarkCounts.length; i4++)
      bookmarkCounts[i4] = 0;
    startTime = System.currentTimeMillis();
    segmentStart = startTime;
    totalTime = 0L;
  }

  public static void incrementNavCount(int paramInt)
  {
    paramInt--;
    if ((paramInt < 0) || (paramInt >= 4))
      return;
    int[] arrayOfInt = navCounts;
    arrayOfInt[paramInt] = (1 + arrayOfInt[paramInt]);
  }

  public static void incrementPageCount(int paramInt)
  {
    paramInt--;
    if ((paramInt < 0) || (paramInt >= 11))
      return;
    int[] arrayOfInt = pageCounts;
    arrayOfInt[paramInt] = (1 + arrayOfInt[paramInt]);
  }

  public static void incrementShelfCount(int paramInt)
  {
    paramInt--;
    if ((paramInt < 0) || (paramInt >= shelfCounts.length))
      return;
    int[] arrayOfInt = shelfCounts;
    arrayOfInt[paramInt] = (1 + arrayOfInt[paramInt]);
  }

  public static void incrementReadCount(int paramInt)
  {
    paramInt--;
    if ((paramInt < 0) || (paramInt >= readCounts.length))
      return;
    int[] arrayOfInt = readCounts;
    arrayOfInt[paramInt] = (1 + arrayOfInt[paramInt]);
  }

  public static void incrementChapterCount(int paramInt)
  {
    paramInt--;
    if ((paramInt < 0) || (paramInt >= chapterCounts.length))
      return;
    int[] arrayOfInt = chapterCounts;
    arrayOfInt[paramInt] = (1 + arrayOfInt[paramInt]);
  }

  public static void incrementBookmarkCount(int paramInt)
  {
    paramInt--;
    if ((paramInt < 0) || (paramInt >= bookmarkCounts.length))
      return;
    int[] arrayOfInt = bookmarkCounts;
    arrayOfInt[paramInt] = (1 + arrayOfInt[paramInt]);
  }

  public static int getNavCount(int paramInt)
  {
    paramInt--;
    if ((paramInt < 0) || (paramInt >= 4))
      return 0;
    return navCounts[paramInt];
  }

  public static int getPageCount(int paramInt)
  {
    paramInt--;
    if ((paramInt < 0) || (paramInt >= 11))
      return 0;
    return pageCounts[paramInt];
  }

  public static long getElapsedTime()
  {
    long l = System.currentTimeMillis() - startTime;
    if (l <= 0L)
      return 0L;
    return l;
  }

  public static void startTiming()
  {
    segmentStart = System.currentTimeMillis();
    totalTime = 0L;
  }

  public static void stopTiming()
  {
    if (segmentStart > 0L)
    {
      totalTime += System.currentTimeMillis() - segmentStart;
      segmentStart = 0L;
    }
  }
}
