package com.evsaro.novel.framework;

import android.content.DialogInterface;

/**
 * 取消按钮点击监听
 *
 */
final class NegativeClickListener implements DialogInterface.OnClickListener {

  /**
   * 界面接口
   */
  final UiPage page;

  /**
   * 执行命令码
   */
  final int action;

  /**
   * 实例化UI接口和命令码
   * 
   * @param page 当前UI界面
   * @param action 动作唯一标识
   */
  NegativeClickListener(UiPage page, int action) {
    this.page = page;
    this.action = action;
  }

  /**
   * 监听对用户操作
   * 
   * @param dialog dialog对象
   * @param which 点击的按钮
   */
  @Override
  public final void onClick(DialogInterface dialog, int which) {
    // Same as the positive listener: which is ignored and the stored action goes to onCommand.
    page.onCommand(action);
  }

}
