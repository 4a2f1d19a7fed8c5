/*
 * Keeps navigation history as a list of StackEntry records, each a page id with a saved Bundle. It
 * also keeps a route table mapping a source page and action id to a target page. When the top
 * entry's id has bit 0x40000000 set, pushEntry overwrites it, and popEntry and getPreviousPageId
 * step past such entries. matchRoute rebuilds the route table and reports its outcome in a
 * RouteMatch; resolveRoute then picks a target from the current top page.
 */
package com.evsaro.novel.framework;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 界面栈对象用以实现对界面的存放，跳转和返回操作 <br>
 * 在用户进入的一个特定的page所有导航历史记录。
 */
public final class PageStack {

  /**
   * 界面栈记录
   */
  private List entries = null;

  /**
   * 路由映射
   */
  private Vector matches = null;

  /**
   * 构造函数 <br>
   * 实例化界面栈对象
   */
  protected PageStack() {
  }

  /**
   * 获得要返回的界面ID
   * 
   * @return 要返回的界面ID
   */
  final int getPreviousPageId() {
    int size = entries != null ? entries.size() : 0;

    if (1 >= size) {
      return 4096;
    } else {
      // The walk starts just under the top and steps down past flagged ids: for [A, F, B] with F
      // flagged it starts at F and returns A.
      int position = size - 2;
      StackEntry entry = (StackEntry) entries.get(position);

      while (hasFlag(entry.pageId) && position >= 0) {
        entry = (StackEntry) entries.get(--position);
      }

      return entry.pageId;
    }
  }

  /**
   * 出栈操作，返回该栈中保存的上个界面的上下文的信息
   */
  final Bundle popEntry(Bundle state) {
    int size = entries != null ? entries.size() : 0;

    if (1 >= size) {
      return null;
    } else {
      StackEntry entry;

      // Removes the top, then keeps removing while the new top is flagged, clearing each removed
      // state: [A, F, B] with F flagged ends as [A].
      do {
        --size;
        entry = (StackEntry) entries.remove(size);
        entry.state = null;
        size = entries.size();
        entry = (StackEntry) entries.get(size - 1);
      } while (hasFlag(entry.pageId));

      // A non-null state replaces the revealed entry's saved one; otherwise its earlier state is
      // returned.
      if (entry != null && state != null) {
        entry.state = state;
      }

      return entry != null ? entry.state : null;
    }
  }

  final int getTopPageId() {
    int size = entries != null ? entries.size() : 0;
    StackEntry entry = size > 0 ? (StackEntry) entries.get(size - 1) : null;
    return entry != null ? entry.pageId : 4096;
  }

  /**
   * 获取状态保存实例
   */
  final Bundle getTopState() {
    int size = entries != null ? entries.size() : 0;
    StackEntry entry = size > 0 ? (StackEntry) entries.get(size - 1) : null;
    return entry != null ? entry.state : null;
  }

  final void pushEntry(int pageId, Bundle state) {
    // Page id 4098 is never recorded.
    if (pageId != 4098) {
      int size = entries != null ? entries.size() : 0;
      int position = size - 1;
      StackEntry top = null;

      if (position >= 0) {
        top = (StackEntry) entries.get(position);
      }

      // A flagged top entry is overwritten in place instead of being pushed over.
      if (top != null && hasFlag(top.pageId)) {
        top.state = null;
        top.pageId = pageId;
        top.state = state;
      } else {
        // An existing entry with the same id gets the new state, and every entry above it is
        // dropped: pushing B onto [A, B, C] leaves [A, B], while pushing D gives [A, B, C, D].
        for (position = 0; position < size; position++) {
          StackEntry entry = (StackEntry) entries.get(position);
          if (entry != null && pageId == entry.pageId) {
            entry.state = state;
            break;
          }
        }

        if (position >= size) {
          if (entries == null) {
            entries = new ArrayList(32);
          }

          StackEntry entry = new StackEntry(this, pageId);
          entry.state = state;
          entries.add(entry);
        } else {
          for (int index = size - 1; index > position; index--) {
            StackEntry entry = (StackEntry) entries.remove(index);
            entry.state = null;
          }
        }
      }
    }
  }

  final void trimEntries() {
    int size = entries != null ? entries.size() : 0;

    // Keeps only the bottom entry; empty and single-entry stacks are untouched.
    for (int index = size - 1; index > 0; --index) {
      StackEntry entry = (StackEntry) entries.remove(index);
      entry.state = null;
    }
  }

  /**
   * Each route is {sourcePageId, actionId, targetPageId}. Status stays 0 when all routes are added
   * and is 1 for an empty array. When filtering, status is 4 on a target of 4098, and 2 or 3 on a
   * repeated source and action with a different or the same target. Example: {{10, 1, 20}, {10, 1,
   * 20}} with filtering gives status 3, index 0, position 1.
   */
  final RouteMatch matchRoute(int[][] routes, boolean filterFlag) {
    RouteMatch match = new RouteMatch(this);
    int count = routes.length;

    if (count > 0) {
      int current = 0;
      int[] route = null;
      RouteEntry entry = null;
      // Rebuilt on every call, so an early return leaves only the routes read so far.
      if (matches == null) {
        matches = new Vector();
      } else {
        matches.clear();
      }

      for (current = 0; current < count; current++) {
        route = routes[current];
        int targetPageId = route[2];
        // 是否过滤页面
        boolean filter = (filterFlag && targetPageId == 4098);
        if (filter) {
          match.status = 4;
          match.index = current;
          return match;
        }

        entry = new RouteEntry(this, route[0], route[1], targetPageId);
        int index = addMatch(entry, filterFlag);
        // Only a repeat passes this test: an appended route returns current + 1, because the table
        // holds exactly current entries before each add.
        if (index <= current) {
          boolean sameTarget = ((RouteEntry) matches.elementAt(index)).targetPageId == entry.targetPageId;
          match.status = sameTarget ? 3 : 2;
          match.index = index;
          match.position = current;
          return match;
        }
      }

      pushEntry(4097, null);
      return match;
    } else {
      match.status = 1;
      return match;
    }
  }

  final int resolveRoute(int actionId) {
    // Action 8192 always resolves to 4096.
    if (8192 == actionId) {
      return 4096;
    }

    int count = matches != null ? matches.size() : 0;
    int current = getTopPageId();
    RouteEntry fallback = null;
    RouteEntry route = null;

    for (int index = 0; index < count; ++index) {
      route = (RouteEntry) matches.get(index);
      // A route whose source is the top page wins at once; the last route with source 4098 is the
      // fallback. With (4098, 5 -> 30) and (7, 5 -> 40), action 5 gives 40 when page 7 is on top
      // and 30 otherwise.
      if (route.actionId == actionId) {
        if (route.sourcePageId == current)
          return route.targetPageId;
        if (4098 == route.sourcePageId) {
          fallback = route;
        }
      }
    }

    return null != fallback ? fallback.targetPageId : 4096;
  }

  private int addMatch(RouteEntry entry, boolean filterFlag) {
    int count = matches.size();
    int index = 0;

    // Duplicate (sourcePageId, actionId) pairs are looked up only when filtering is on.
    if (filterFlag) { // 查找是否已有相同的映射
      for (index = 0; index < count; ++index) {
        RouteEntry existing = (RouteEntry) matches.elementAt(index);
        if (existing.sourcePageId == entry.sourcePageId && existing.actionId == entry.actionId) {
          return index;
        }
      }
    }

    matches.add(entry);
    return count + 1;
  }

  private static boolean hasFlag(int id) {
    return (1073741824 == (id & 0x40000000));
  }
}
