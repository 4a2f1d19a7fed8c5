package com.evsaro.novel.framework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.evsaro.novel.features.AppConfig;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * 应用程序唯一的Activity<br>
 * 承载所有Page，按照features.AppConfig.KStateTable在Page之间跳转.
 */
public class UiActivity extends Activity {

  /**
   * 消息处理对象
   */
  private ActivityHandler handler;

  /**
   * 存放各Page的View
   */
  private SafeViewFlipper flipper;

  /**
   * 界面栈
   */
  private PageStack pageStack;

  /**
   * 当前显示的Page
   */
  private UiPage current;

  /**
   * 存活的Page，以界面ID为键
   */
  private Hashtable pages;

  /**
   * 是否正在切换界面
   */
  private boolean switching;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ModuleRegistry registry = AppInfo.getModuleRegistry();
    if (registry == null) {
      AppInfo.setModuleRegistry(new ModuleRegistry(this));
    } else {
      registry.setAppContext(this);
    }

    handler = new ActivityHandler(this, this);
    flipper = new SafeViewFlipper(this, this);
    setContentView(flipper);
    pages = new Hashtable();
    pageStack = new PageStack();
    pageStack.matchRoute(AppConfig.KStateTable, true);
    // 8193 starts from the root entry 4097, which leads to the welcome page.
    performAction(8193, null);
    navigate(getIntent());
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    setIntent(intent);
    navigate(intent);
  }

  private void navigate(Intent intent) {
    if (current != null && intent != null) {
      current.onNavigate(intent.getAction(), intent.getDataString(), intent.getExtras());
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (current != null) {
      current.onStart();
    }
  }

  @Override
  protected void onPause() {
    if (current != null) {
      current.dismissDialogs();
    }
    super.onPause();
  }

  @Override
  protected void onDestroy() {
    // The current page is left first, then every live page is destroyed.
    if (current != null) {
      current.onLeave();
      current = null;
    }
    for (Enumeration e = pages.elements(); e.hasMoreElements();) {
      ((UiPage) e.nextElement()).clearContentView();
    }
    pages.clear();
    flipper.removeAllViews();
    handler.removeCallbacksAndMessages(null);
    AppInfo.getModuleRegistry().releaseAll();
    super.onDestroy();
  }

  /**
   * 执行跳转动作：按界面栈的路由找到目标Page并显示
   * 
   * @return 是否已跳转
   */
  public boolean performAction(int actionId, Bundle params) {
    int pageId = switching ? 4096 : pageStack.resolveRoute(actionId);
    // 4099 means going back to the previous page.
    boolean back = 4099 == pageId;
    if (back) {
      pageId = pageStack.getPreviousPageId();
    }

    Integer key = Integer.valueOf(pageId);
    UiPage page = (UiPage) pages.get(key);
    boolean created = page == null;
    if (created) {
      page = AppConfig.getPage(pageId);
      if (page == null) {
        return false;
      }
    }

    switching = true;
    try {
      Bundle state = params;
      if (back) {
        state = pageStack.popEntry(params);
      } else {
        pageStack.pushEntry(pageId, params);
      }

      if (created) {
        page.setActivity(this);
        page.setContentView(LayoutInflater.from(this).inflate(page.getLayoutId(), flipper, false));
        flipper.addView(page.getContentView());
        pages.put(key, page);
      }

      // The page being left runs onLeave before the new page is entered.
      UiPage old = current;
      View dropped = null;
      if (old != null) {
        old.onLeave();
        if (old != page && !old.isCacheable()) {
          dropped = old.getContentView();
          pages.values().remove(old);
          old.clearContentView();
        }
      }

      setFullScreen(page.isFullScreen());
      current = page;
      page.initOnce();
      page.setState(state);
      page.restoreState();

      if (old != page) {
        // Forward uses the new page's in pair, back the old page's out pair; 0 is no animation.
        UiPage owner = back ? old : page;
        boolean animate = owner != null && (back ? owner.isAnimateOut() : owner.isAnimateIn());
        flipper.setInAnimation(loadAnimation(animate ? owner.getEnterAnim(!back) : 0));
        flipper.setOutAnimation(loadAnimation(animate ? owner.getExitAnim(!back) : 0));
        flipper.setDisplayedChild(flipper.indexOfChild(page.getContentView()));
        if (dropped != null) {
          flipper.removeView(dropped);
        }
      }
    } finally {
      switching = false;
    }
    return true;
  }

  private Animation loadAnimation(int id) {
    return id != 0 ? AnimationUtils.loadAnimation(this, id) : null;
  }

  /**
   * 发送Page消息，tag为发送消息的Page的创建时间
   */
  final void sendPageMessage(int what, Object obj, int delay, int tag) {
    handler.sendMessageDelayed(handler.obtainMessage(what, delay, tag, obj), delay);
  }

  /**
   * 将消息交给创建时间为tag的Page，当前Page优先
   */
  final void handleUiMessage(int what, Object obj, int tag) {
    UiPage page = current != null && (int) current.getCreateTime() == tag ? current : null;
    for (Enumeration e = pages.elements(); page == null && e.hasMoreElements();) {
      UiPage live = (UiPage) e.nextElement();
      if ((int) live.getCreateTime() == tag) {
        page = live;
      }
    }
    if (page != null) {
      page.onMessage(what, obj);
    }
  }

  /**
   * 取消尚未处理的该what的消息
   */
  final void removeMessages(int what) {
    handler.removeMessages(what);
  }

  /**
   * 切换全屏显示
   */
  final void setFullScreen(boolean fullScreen) {
    getWindow().setFlags(fullScreen ? WindowManager.LayoutParams.FLAG_FULLSCREEN : 0,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
  }

  /**
   * 界面切换或切换动画进行时为true
   */
  final boolean isLocked() {
    Animation anim = flipper != null ? flipper.getInAnimation() : null;
    return switching || (anim != null && anim.hasStarted() && !anim.hasEnded());
  }

  final void closeActivity() {
    pageStack.trimEntries();
    finish();
  }

  static String getVersionName() {
    return AppInfo.getVersionName();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (current != null && (isLocked() || current.onKeyEvent(event.getAction(), keyCode, event))) {
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    if (current != null && (isLocked() || current.onKeyEvent(event.getAction(), keyCode, event))) {
      return true;
    }
    // An unhandled back key reaches onBackPressed here.
    return super.onKeyUp(keyCode, event);
  }

  @Override
  public void onBackPressed() {
    if (current == null || !current.goBack()) {
      super.onBackPressed();
    }
  }
}
