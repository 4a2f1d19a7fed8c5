/*
 * Enter and exit animation resources for a page; UiPage keeps an entering pair and a leaving pair.
 */
package com.evsaro.novel.framework;

final class AnimPair {
  /**
   * 界面
   */
  final UiPage page;

  /**
   * 动画成对标识
   */
  int enterAnim, exitAnim;

  /**
   * 组装
   */
  AnimPair(UiPage page, int enterAnim, int exitAnim) {
    this.page = page;
    this.enterAnim = enterAnim;
    this.exitAnim = exitAnim;
  }
}
