/*
 * Keeps a list of Releasable modules, at most one per exact runtime class, and an application
 * Context, inside the instance that AppInfo.getModuleRegistry() hands to the static methods.
 * registerModule stores a module or returns the one already stored for its class. findModule looks
 * a module up by class. releaseAll releases every stored module in registration order, then drops
 * both the list and the context.
 */
package com.evsaro.novel.framework;

import android.content.Context;

import java.util.Vector;

/**
 * 
 * 模块注册类
 * 
 */
public final class ModuleRegistry {

  /**
   * 应用Context
   */
  private Context appContext = null;

  /**
   * 模块注册对象记录存储字段
   */
  private Vector modules = null;

  /**
   * 注册模块
   */
  public static Object registerModule(Releasable module) {
    Object result = null;
    if (null != module) {
      ModuleRegistry registry = AppInfo.getModuleRegistry();
      if (null != registry) {
        // Created lazily, both on first use and again after releaseAll has set the list to null.
        if (null == registry.modules) {
          registry.modules = new Vector();
        }
        // Modules are unique by exact runtime class. If a second instance of a class that is
        // already registered is passed in, it is not stored and the registered one is returned.
        result = null != module ? module.getClass() : null;

        int count = registry.modules.size();
        for (int index = 0; index < count; ++index) {
          Class registeredClass = registry.modules.elementAt(index).getClass();
          if (registeredClass != null && registeredClass.equals(result) == true) {
            // Callers must keep the returned object, since their own argument may have been
            // discarded.
            return registry.modules.elementAt(index);
          }
        }

        registry.modules.add(module);
        return module;
      }
    }
    // Reached only when module or the registry is null, and result is still null then.
    return result;
  }

  /**
   * 查找模块
   */
  public static Releasable findModule(Class cls) {
    Releasable module = null;
    if (null != cls) {
      ModuleRegistry registry = AppInfo.getModuleRegistry();
      if (null != registry) {
        Vector modules = registry.modules;

        int index = 0;
        int count = modules != null ? modules.size() : 0;

        for (; index < count; ++index) {
          module = (Releasable) modules.elementAt(index);

          // Exact class match, so passing a superclass or interface finds nothing.
          if (null != module && cls.equals(module.getClass())) {
            return module;
          }
        }
        // Reset so that a miss returns null rather than the last module examined.
        module = null;
      }
    }
    return module;
  }

  /**
   * 获取应用
   */
  public static Context getAppContext() {
    ModuleRegistry registry = AppInfo.getModuleRegistry();
    return registry == null ? null : registry.appContext;
  }

  /**
   * 释放所有模块并清除所有数据
   */
  final void releaseAll() {
    int index = 0;
    if (modules != null) {
      int count = modules.size();

      for (; index < count; ++index) {
        Releasable module = (Releasable) modules.elementAt(index);
        module.release();
      }

      modules.clear();
      modules = null;
    }

    appContext = null;
  }

  /**
   * 设置App应用到这个模块
   */
  final void setAppContext(Context newContext) {
    appContext = null;
    appContext = newContext;
  }

  /**
   * 构造函数，注册应用
   */
  ModuleRegistry(Context context) {
    appContext = context;
  }
}
