/*
 * Base class for one screen shown inside a UiActivity. It holds the layout id, content view, a
 * state Bundle, the current dialogs and two animation pairs, and forwards most requests to the
 * activity given by setActivity. Without an activity, many forwarding methods return null, false
 * or an empty string, or do nothing. Messages go through the activity tagged with the page's
 * createTime, and navigation is requested through activity.performAction with numeric action ids.
 * Subclasses fill in empty hooks such as onFirstInit, onMessage, onCommand, onNavigate, onKeyEvent
 * and onDismissed.
 */
package com.evsaro.novel.framework;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.evsaro.novel.R;

import java.util.Vector;

/**
 * 用户界面 Page基类.
 */
public class UiPage implements DialogInterface.OnCancelListener, View.OnClickListener {

  /**
   * Page对应的布局ID
   */
  private int layoutId;

  /**
   * 当前Page对应的Activity实例
   */
  private UiActivity activity;

  /**
   * Page创建时间
   */
  private int createTime;

  /**
   * 本地保存/恢复数据
   */
  private Bundle state;

  /**
   * 保存点击View
   */
  private Vector clickViews;

  /**
   * 是否已初始化
   */
  private boolean initialized;

  /**
   * 进度对话框
   */
  private ProgressDialog progressDialog;

  /**
   * 该Page是否可作为Cache
   */
  private boolean cacheable;

  /**
   * 该Page是否退出
   */
  private boolean finished;

  /**
   * 该Page是否全屏显示
   */
  private boolean fullScreen;

  /**
   * 是否启用界面转入动画
   */
  private boolean animateIn;

  /**
   * 是否启用界面返回动画
   */
  private boolean animateOut;

  /**
   * 当前dialog对象
   */
  private Dialog dialog;

  /**
   * 界面转入动画
   */
  private AnimPair inAnim;

  /**
   * 界面返回动画
   */
  private AnimPair outAnim;

  /**
   * 当前Page的View实例
   */
  private View contentView;

  /**
   * 构造函数 <br>
   * 自定义page初始化的时候会调用此构造函数,包含初始化成员变量等工作内容
   */
  protected UiPage(int layoutId) {
    init(layoutId);
  }

  /**
   * 构造函数 <br>
   * 自定义page初始化的时候会调用此构造函数,包含初始化成员变量等工作内容
   */
  protected UiPage(int layoutId, boolean cacheable, boolean fullScreen) {
    // init runs first because it resets cacheable to true and fullScreen to false; setting these
    // before it would be undone.
    init(layoutId);
    this.cacheable = cacheable;
    this.fullScreen = fullScreen;
  }

  /**
   * 初始化成员变量
   * 
   * @param layoutId page的布局ID
   */
  private void init(int layoutId) {
    activity = null;
    this.layoutId = layoutId;
    state = null;
    clickViews = null;
    initialized = false;
    progressDialog = null;
    cacheable = true;
    finished = false;
    fullScreen = false;
    animateIn = true;
    animateOut = true;
    dialog = null;
    // Entering uses the platform slide pair and leaving uses the fade pair, until setInAnimations
    // or setOutAnimations changes them.
    inAnim = new AnimPair(this, android.R.anim.slide_in_left,
        android.R.anim.slide_out_right);
    outAnim = new AnimPair(this, android.R.anim.fade_in,
        android.R.anim.fade_out);
    // The cast keeps only the low 32 bits of the clock, so the value can be negative and serves as
    // a tag, not a time.
    createTime = (int) System.currentTimeMillis();
  }

  /**
   * 设置所属的UiActivity
   * 
   * @param activity
   */
  public final void setActivity(UiActivity activity) {
    this.activity = activity;
  }

  /**
   * 设定进入此页时的Animation
   */
  protected final void setInAnimations(int enterAnim, int exitAnim) {
    inAnim.enterAnim = enterAnim;
    inAnim.exitAnim = exitAnim;
  }

  /**
   * 设定离开此页时的Animation
   */
  protected final void setOutAnimations(int enterAnim, int exitAnim) {
    outAnim.enterAnim = enterAnim;
    outAnim.exitAnim = exitAnim;
  }

  public final void setState(Bundle newState) {
    state = null;
    state = newState;
  }

  public final int getLayoutId() {
    return layoutId;
  }
  /**
   * true reads the entering pair, false the leaving pair.
   */
  final int getEnterAnim(boolean in) {
    return in ? inAnim.enterAnim : outAnim.enterAnim;
  }

  final int getExitAnim(boolean in) {
    return in ? inAnim.exitAnim : outAnim.exitAnim;
  }

  /**
   * 获得page创建时间
   */
  public final long getCreateTime() {
    // Widens the stored int with sign extension, so the result is only the tag from init.
    return createTime;
  }

  /**
   * 获取当前Page的View
   * 
   * @return 当前Page对应的View实例
   */
  public final View getContentView() {
    return contentView;
  }

  public final void setContentView(View newContent) {
    contentView = newContent;
  }

  public final boolean isFullScreen() {
    return fullScreen;
  }

  public final boolean isFinished() {
    return finished;
  }

  final boolean isCacheable() {
    return cacheable;
  }

  /**
   * Static, so a subclass can only hide it; a call through a UiPage reference still returns false.
   */
  protected static boolean isLocked() {
    return false;
  }

  protected static boolean isAnimating() {
    return false;
  }

  /**
   * 是否支持界面转入动画
   */
  public static boolean supportsAnimation() {
    return true;
  }

  /**
   * 关闭界面转入动画
   */
  protected final void disableAnimateIn() {
    animateIn = false;
  }

  /**
   * 是否支持转入动画
   */
  protected final boolean isAnimateIn() {
    return animateIn;
  }

  /**
   * 关闭界面返回动画
   */
  protected final void disableAnimateOut() {
    animateOut = false;
  }

  /**
   * 是否支持返回动画
   */
  protected final boolean isAnimateOut() {
    return animateOut;
  }

  /**
   * 是否允许界面恢复
   */
  public static boolean allowsRestore() {
    return false;
  }

  /**
   * 根据ID查找当前Activity中的View
   */
  public final View findView(int id) {
    return activity != null ? activity.findViewById(id) : null;
  }

  /**
   * 默认为return false不响应 <br>
   * 若需处理，需重写该方法
   */
  public boolean onMenuItemSelected(int id){
    return false;
  }

  protected void onRestoreState(Bundle state) {
  }

  /**
   * 隐藏当前dialog和progressDialog
   */
  protected void dismissDialogs() {
    // Each dialog is dismissed only if it is showing, and its reference is dropped either way.
    if (dialog != null) {
      if (dialog.isShowing()) {
        dialog.dismiss();
      }

      dialog = null;
    }

    if (progressDialog != null) {
      if (progressDialog.isShowing()) {
        progressDialog.dismiss();
      }

      progressDialog = null;
    }
  }

  protected void onStart() {
  }

  protected void clearContentView() {
    contentView = null;
  }

  /**
   * The Bundle is stored under UiActivity's class name; nothing is written when either Bundle is
   * null.
   */
  protected final void saveStateTo(Bundle outState) {
    if (state != null && outState != null) {
      outState.putBundle(UiActivity.class.getName(), state);
    }
  }

  /**
   * Passes the Bundle last given to setState, which may be null.
   */
  protected void restoreState() {
    onRestoreState(state);
  }

  protected static void warmUp() {
  }

  protected static void coolDown() {
  }

  /**
   * Only asks the activity; the fullScreen field, and so isFullScreen, keeps the constructor
   * value.
   */
  protected final void setFullScreen(boolean fullScreen) {
    if (activity != null) {
      activity.setFullScreen(fullScreen);
    }
  }

  public void onLeave() {
  }

  public final void sendMessage(int what, Object obj) {
    dispatchMessage(what, obj, 0);
  }

  public final void dispatchMessage(int what, Object obj, int delay) {
    if (activity != null) {
      // Without an activity the message is dropped; createTime travels along as the tag.
      activity.sendPageMessage(what, obj, delay, createTime);
    }
  }

  public final void initOnce() {
    // initialized is set only after onFirstInit returns, so if it throws, the next call runs it
    // again.
    if (!initialized) {
      onFirstInit();
      initialized = true;
    }
  }

  protected void onFirstInit() {
  }

  /**
   * Only the what code is passed, with no createTime tag.
   */
  protected final void removeMessages(int what) {
    if (activity != null) {
      activity.removeMessages(what);
    }
  }

  protected void onMessage(int what, Object obj) {
  }

  protected boolean goBack() {
    // Returns false without an activity; otherwise it returns whatever performAction reports for
    // action 8194. goForward does the same with 8195.
    return activity == null ? false : activity.performAction(8194,
        null);
  }

  protected boolean goForward() {
    return activity == null ? false : activity.performAction(
        8195, null);
  }

  protected void onNavigate(String action, String data, Bundle extras) {
  }

  protected boolean onKeyEvent(int action, int keyCode, KeyEvent event) {
    return false;
  }

  protected void onCommand(int what) {
  }

  protected void onDismissed() {
  }

  protected final void finishActivity() {
    if (activity != null) {
      activity.closeActivity();
    }
  }

  protected final boolean moveToBackground() {
    // moveTaskToBack(true) sends the whole task back even when this activity is not its root.
    return activity == null ? false : activity.moveTaskToBack(true);
  }

  public final Context getContext() {
    return activity;
  }

  protected final String getVersionName() {
    // The activity is only checked for null; the name itself comes from a static UiActivity
    // method.
    return activity != null ? UiActivity.getVersionName() : null;
  }

  protected final void fillDisplayMetrics(DisplayMetrics metrics) {
    // Fills the caller's DisplayMetrics in place; nothing happens if it or the activity is null.
    if (metrics != null && activity != null) {
      Display currentDisplay = activity.getWindowManager()
          .getDefaultDisplay();

      if (currentDisplay != null) {
        currentDisplay.getMetrics(metrics);
      }
    }
  }

  protected void showToast(int messageId) {
    if (activity != null) {
      Toast.makeText(activity, messageId, Toast.LENGTH_SHORT).show();
    }
  }

  protected void showToast(String message) {
    if (activity != null && message != null) {
      Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
  }

  public final void showProgress(int id) {
    showProgressDialog(id);
  }

  protected void showProgressDialog(int messageId) {
    // Any earlier progress dialog is dismissed before the new one shows.
    if (progressDialog != null) {
      progressDialog.dismiss();
      progressDialog = null;
    }

    // A messageId of zero or less shows empty text.
    String text = messageId > 0 ? getString(messageId) : "";
    progressDialog = ProgressDialog.show(activity, "", text, true);
    progressDialog.setCancelable(true);
    // Cancelling, for example with the back key, reaches onCancel below and so calls onDismissed.
    progressDialog.setOnCancelListener(this);
  }

  protected void cancelProgressDialog() {
    if (progressDialog != null) {
      if (progressDialog.isShowing()) {
        // cancel rather than dismiss, so the cancel listener fires and onDismissed runs;
        // dismissDialogs uses dismiss and does not trigger it.
        progressDialog.cancel();
      }

      progressDialog = null;
    }
  }

  protected final void setDialog(Dialog newDialog) {
    // The previous dialog is only forgotten here, not dismissed.
    dialog = null;
    dialog = newDialog;
  }

  public final boolean toggleSoftInput() {
    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    // No show flags. The service is null when there is no activity, so that case throws.
    inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
    return true;
  }

  protected Dialog createAlertDialog(int titleId, int messageId, int posAction,
      int negAction) {
    if (activity == null) {
      return null;
    }

    AlertDialog.Builder dialogBuilder;
    dialogBuilder = new AlertDialog.Builder(activity);
    dialogBuilder.setTitle(titleId);
    dialogBuilder.setMessage(messageId);

    // A button appears only for a positive action code, and clicking it calls onCommand with that
    // code: createAlertDialog(t, m, 3, 0) shows only the okay button, which calls onCommand(3).
    if (posAction > 0) {
      dialogBuilder.setPositiveButton(R.string.okay, new PositiveClickListener(this, posAction));
    }

    if (negAction > 0) {
      dialogBuilder.setNegativeButton(R.string.cancel, new NegativeClickListener(this, negAction));
    }

    Dialog alertDialog = dialogBuilder.create();
    alertDialog.show();
    // Stored so that dismissDialogs can close it later.
    setDialog(alertDialog);
    return alertDialog;
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    // The parameter hides the dialog field, which stays set; onDismissed runs for any non-null
    // dialog.
    if (dialog != null) {
      dialog.dismiss();
      onDismissed();
    }
  }

  public final Resources getResources() {
    return activity == null ? null : activity.getResources();
  }

  protected final Object getSystemService(String name) {
    return activity == null ? null : activity.getSystemService(name);
  }

  /**
   * Returns an empty string, not null, when there is no activity.
   */
  public final String getString(int id) {
    return activity == null ? "" : activity.getString(id);
  }

  protected final String getFormattedString(int resId, Object... parameters) {
    return activity == null ? "" : activity.getString(resId, parameters);
  }

  protected final boolean showSearch() {
    return dispatchAction(8453, null);
  }

  public final boolean dispatchAction(int actionId, Bundle parameters) {
    return activity == null ? false : activity.performAction(actionId, parameters);
  }

  protected final boolean addClickView(View view) {
    // A null view, or one already registered (compared by identity), returns false; otherwise this
    // page becomes its click listener.
    if (view != null) {
      if (clickViews == null) {
        clickViews = new Vector();
      }

      int index = 0;
      int count = clickViews.size();

      for (index = 0; index < count; ++index) {
        if (clickViews.get(index) == view) {
          return false;
        }
      }

      view.setOnClickListener(this);
      clickViews.add(view);
      return true;
    }

    return false;
  }

  @Override
  public void onClick(View view) {
    if (activity != null && !activity.isLocked()) {
      int index = 0;
      int count = clickViews != null ? clickViews.size() : 0;

      for (index = 0; index < count; ++index) {
      }
    }
  }

  protected final void putStateString(String name, String value) {
    // A null value is skipped; a non-null one needs a Bundle set through setState first, or
    // putString throws NullPointerException.
    if (value != null) {
      state.putString(name, value);
    }
  }
}
