package com.evsaro.novel.framework;

/**
 * 封装所需要进行的请求数据
 */
final class PageRequest {
  /**
   * 对应UIActivity。在·PageRequest·中标识所属于有那个Activity
   */
  final UiActivity activity;

  /**
   * The page that made the request; requestCode tells its requests apart.
   */
  public final UiPage page;

  /**
   * 请求码
   */
  public final int requestCode;

  /**
   * 构造函数，生成所需要的PageRequest对象。
   * 
   * @param activity 对应的Activity类型，在·PageRequest·中标识所属于有那个Activity
   * @param page 当前显示的page页面
   * @param requestCode 请求码
   */
  public PageRequest(UiActivity activity, UiPage page, int requestCode) {
    this.activity = activity;
    this.page = page;
    this.requestCode = requestCode;
  }
}
