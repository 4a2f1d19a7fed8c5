package com.evsaro.novel.framework;

/**
 * 路由映射匹配
 */
final class RouteMatch {

  /**
   * 路由映射所属的管理类
   */
  final PageStack owner;

  /**
   * 匹配到的位置
   */
  public int index;

  /**
   * 匹配结果状态
   */
  public int status;

  /**
   * 当前路由的位置
   */
  public int position;

  /**
   * 构造函数<br>
   * 实例化路由映射对应的数据内容
   * 
   * @param owner RouteMatch所属的PageStack实例
   */
  public RouteMatch(PageStack owner) {
    this.owner = owner;
    // Status 0 means every route was added with no conflict.
    status = 0;
    index = 0;
    position = 0;
  }
}
