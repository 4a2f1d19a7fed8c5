package com.evsaro.novel.framework;

import android.os.Bundle;

/**
 * 说明entries信息,栈中所应具有的基础信息
 */
final class StackEntry {

  /**
   * 当前Entry所属的PageStack
   */
  final PageStack owner;

  /**
   * 当前对应界面ID
   */
  public int pageId;

  /**
   * 当前界面的状态Bundle
   */
  public Bundle state;

  /**
   * 构造函数<br>
   * 实例化 StackEntry对象
   * 
   * @param owner 当前Entry所属的PageStack
   * @param pageId 当前对应界面ID
   */
  public StackEntry(PageStack owner, int pageId) {
    // state stays null until the stack assigns it.
    this.owner = owner;
    this.pageId = pageId;
  }
}
