package com.evsaro.novel.framework;

/**
 * 资源释放接口
 * 
 */
public interface Releasable {

  /**
   * 资源释放接口 该方法的实现主要用于释放某个部分的内存资源.
   */
  void release();
}
