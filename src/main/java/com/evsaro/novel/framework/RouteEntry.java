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
   * 路由映射key,与栈顶页面ID比较
   */
  public int key;

  /**
   * 路由映射extra,与请求的ID比较
   */
  public int extra;

  /**
   * 路由映射value,即目标页面ID
   */
  public int flags;

  /**
   * 构造函数<br>
   * 生成一个RouteEntry实例对象,包含保存路由映射的全部信息
   * 
   * @param owner 当前Entry所属的PageStack
   * @param key 路由映射key
   * @param extra 路由映射extra,见上述描述
   * @param flags 路由映射value,见上述描述
   */
  public RouteEntry(PageStack owner, int key, int extra, int flags) {
    // The stack uses key as the source page and flags as the target page.
    this.owner = owner;
    this.key = key;
    this.extra = extra;
    this.flags = flags;
  }
}
