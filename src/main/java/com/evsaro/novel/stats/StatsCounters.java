/*
 * Keeps process-wide static usage counters and a session clock, and every counter is addressed by
 * a 1-based item number. The increment and get methods shift the number down by one, and ignore
 * numbers outside the array or return 0 for them. reset zeroes every array and restarts the clock,
 * and StatsReporter.release reads the counts to log them.
 */
package com.evsaro.novel.stats;

public final class StatsCounters
{
  public static long startTime;
  /**
   * Sum of the closed segments since startTiming or reset.
   */
  public static long totalTime;
  /**
   * A value of 0 means no segment is open.
   */
  public static long segmentStart;
  public static int[] pageCounts = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
  public static int[] navCounts = { 0, 0, 0, 0 };
  public static int[] readCounts = { 0, 0, 0, 0, 0 };
  public static int[] shelfCounts = { 0, 0, 0, 0 };
  public static int[] chapterCounts = { 0, 0, 0, 0, 0 };
  public static int[] fontCounts = { 0, 0, 0, 0 };
  public static int[] themeCounts = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
  public static int[] bookmarkCounts = { 0, 0, 0, 0 };

  /**
   * The fixed bounds 4 and 11 equal the sizes of navCounts and pageCounts, so changing either
   * array's size means changing these loops too.
   */
  public static void reset()
  {
    for (int i = 0; i < 4; i++)
      navCounts[i] = 0;
    for (int i = 0; i < 11; i++)
      pageCounts[i] = 0;
    for (int i = 0; i < readCounts.length; i++)
      readCounts[i] = 0;
    for (int i = 0; i < shelfCounts.length; i++)
      shelfCounts[i] = 0;
    for (int i = 0; i < chapterCounts.length; i++)
      chapterCounts[i] = 0;
    for (int i = 0; i < fontCounts.length; i++)
      fontCounts[i] = 0;
    for (int i = 0; i < themeCounts.length; i++)
      themeCounts[i] = 0;
    for (int i = 0; i < bookmarkCounts.length; i++)
      bookmarkCounts[i] = 0;
    startTime = System.currentTimeMillis();
    segmentStart = startTime;
    totalTime = 0L;
  }

  /**
   * For example, item 4 updates navCounts[3], while 0 or 5 is ignored.
   */
  public static void incrementNavCount(int item)
  {
    item--;
    if ((item < 0) || (item >= 4))
      return;
    navCounts[item]++;
  }

  public static void incrementPageCount(int item)
  {
    item--;
    if ((item < 0) || (item >= 11))
      return;
    pageCounts[item]++;
  }

  public static void incrementShelfCount(int item)
  {
    item--;
    if ((item < 0) || (item >= shelfCounts.length))
      return;
    shelfCounts[item]++;
  }

  public static void incrementReadCount(int item)
  {
    item--;
    if ((item < 0) || (item >= readCounts.length))
      return;
    readCounts[item]++;
  }

  public static void incrementChapterCount(int item)
  {
    item--;
    if ((item < 0) || (item >= chapterCounts.length))
      return;
    chapterCounts[item]++;
  }

  public static void incrementBookmarkCount(int item)
  {
    item--;
    if ((item < 0) || (item >= bookmarkCounts.length))
      return;
    bookmarkCounts[item]++;
  }

  public static int getNavCount(int item)
  {
    item--;
    if ((item < 0) || (item >= 4))
      return 0;
    return navCounts[item];
  }

  public static int getPageCount(int item)
  {
    item--;
    if ((item < 0) || (item >= 11))
      return 0;
    return pageCounts[item];
  }

  /**
   * Time since the last reset, clamped to 0 if the clock reads at or before startTime.
   */
  public static long getElapsedTime()
  {
    long elapsed = System.currentTimeMillis() - startTime;
    if (elapsed <= 0L)
      return 0L;
    return elapsed;
  }

  public static void startTiming()
  {
    segmentStart = System.currentTimeMillis();
    totalTime = 0L;
  }

  /**
   * Adds the open segment once and closes it, so a repeated call adds nothing; for example,
   * segmentStart 1000 and now 1500 add 500.
   */
  public static void stopTiming()
  {
    if (segmentStart > 0L)
    {
      totalTime += System.currentTimeMillis() - segmentStart;
      segmentStart = 0L;
    }
  }
}
