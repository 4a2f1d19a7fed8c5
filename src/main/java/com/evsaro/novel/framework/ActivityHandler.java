package com.evsaro.novel.framework;

import android.os.Handler;
import android.os.Message;

/**
 * 实现消息处理机制<br>
 * 根据消息的ID将事件分派到UiActivity中进行相应的处理.
 */
final class ActivityHandler extends Handler {
  /**
   * 当前应用程序对应的Activity类
   */
  final UiActivity activity;

  private UiActivity target;

  public ActivityHandler(UiActivity activity, UiActivity target) {
    super();
    // Messages go to target, the second argument, and not to activity.
    this.activity = activity;
    this.target = target;
  }

  /**
   * 消息处理，将消息的what、obj和arg2交给UiActivity处理
   * 
   * @param message        传递的Message对象
   */
  @Override
  public final void handleMessage(Message message) {
    if (message != null && target != null) {
      // arg2 carries the tag (createTime) of the page that sent the message.
      target.handleUiMessage(message.what, message.obj, message.arg2);
    }
  }
}
