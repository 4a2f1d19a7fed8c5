package com.evsaro.novel.framework;

/**
 * 路由映射
 */
final class RouteEntry {

  /**
   * 当前Entry所属的PageStack
   */
  final PageStack owner;

  /**
   * 路由映射源页面ID,与栈顶页面ID比较
   */
  public int sourcePageId;

  /**
   * 路由映射动作ID,与请求的ID比较
   */
  public int actionId;

  /**
   * 路由映射目标页面ID
   */
  public int targetPageId;

  /**
   * 构造函数<br>
   * 生成一个RouteEntry实例对象,包含保存路由映射的全部信息
   * 
   * @param owner 当前Entry所属的PageStack
   * @param sourcePageId 路由映射源页面ID
   * @param actionId 路由映射动作ID,见上述描述
   * @param targetPageId 路由映射目标页面ID,见上述描述
   */
  public RouteEntry(PageStack owner, int sourcePageId, int actionId, int targetPageId) {
    this.owner = owner;
    this.sourcePageId = sourcePageId;
    this.actionId = actionId;
    this.targetPageId = targetPageId;
  }
}
