package com.evsaro.novel.framework;

import android.content.DialogInterface;

/**
 * 确定按钮点击监听
 */
final class PositiveClickListener implements DialogInterface.OnClickListener {

  /**
   * 界面接口
   */
  final UiPage page;

  /**
   * 执行命令码
   */
  final int action;

  /**
   * 构造函数
   * 
   * @param page 当前UI界面
   * @param action 动作唯一标识
   */
  PositiveClickListener(UiPage page, int action) {
    this.page = page;
    this.action = action;
  }

  /**
   * 重写方法
   * 
   * @param dialog    当前dialog
   * @param which     点击的按钮
   */
  @Override
  public final void onClick(DialogInterface dialog, int which) {
    // Passes the action given at construction to the page, whatever button index was clicked.
    page.onCommand(action);
  }
}
