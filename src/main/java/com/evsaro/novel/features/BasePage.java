/*
 * Base screen of the reader that wires shared dialogs, stats and navigation for its subclasses.
 * The first page to initialise logs app start, registers the progress, feedback and menu dialogs
 * in AppState, starts a cleanup service, restores the login account and schedules background work;
 * later pages reuse those shared dialogs. Dialog buttons and menu items are turned into command
 * ids routed through onCommand and onMenuItemSelected, and id-based messages handled in onMessage
 * drive toasts, upgrade prompts and feedback results. Toasts go through message 775 and a
 * toastShowing flag so only one shows at a time.
 */
package com.evsaro.novel.features;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evsaro.novel.R;
import com.evsaro.novel.cache.Novel;
import com.evsaro.novel.cache.NovelCacheManager;
import com.evsaro.novel.features.utils.AppState;
import com.evsaro.novel.features.utils.DialogType;
import com.evsaro.novel.features.utils.ReaderSettings;
import com.evsaro.novel.features.utils.SettingListener;
import com.evsaro.novel.features.utils.VersionChecker;
import com.evsaro.novel.framework.UiPage;
import com.evsaro.novel.login.LoginManager;
import com.evsaro.novel.notification.Scheduler;
import com.evsaro.novel.service.ClearExpiredDataService;
import com.evsaro.novel.stats.StatsCounters;
import com.evsaro.novel.stats.StatsReporter;
import com.evsaro.novel.views.BaseDialog;
import com.evsaro.novel.views.DarkDialog;
import com.evsaro.novel.views.DialogListener;
import com.evsaro.novel.views.MenuDialog;
import com.evsaro.novel.views.MenuSelectListener;
import com.evsaro.novel.views.MessageDialog;
import com.evsaro.util.Logger;
import com.evsaro.util.NetworkUtils;
import com.tencent.qphone.base.remote.SimpleAccount;

/**
 * 阅读器的基础页面。
 * 
 * 
 */
public class BasePage extends UiPage implements SettingListener, MenuSelectListener,
        DialogListener
{
    /** 记录菜单。*/
    private MenuDialog menu = null;

    /** 是否正在显示toast */
    private boolean toastShowing = false;

    /** 供反馈对话框调用的访问方法。 */
    static void startFeedbackProgress(BasePage page)
    {
        page.showProgress(0);
    }

    /**
     * Posts 769, which onMessage handles by dismissing the shared feedback dialog and showing a
     * success toast.
     */
    static void notifyFeedbackSuccess(BasePage page)
    {
        page.sendMessage(769, null);
    }

    /**
     * Posts 770, handled like 769 but with an error toast.
     */
    static void notifyFeedbackError(BasePage page)
    {
        page.sendMessage(770, null);
    }

    /**
     * 构造函数。
     * 
     * @param id
     *            页面ID
     */
    protected BasePage(int id)
    {
        // Both constructors follow the framework constructor with the same animation setup.
        super(id);

        disableAnimateIn();
        setupAnimations();
    }

    /**
     * 构造函数。
     * 
     * @param id
     *            页面ID
     * @param fullscreen
     *            是否全屏
     * @param hardware
     *            是否硬件加速
     */
    protected BasePage(int id, boolean fullscreen, boolean hardware)
    {
        super(id, fullscreen, hardware);

        disableAnimateIn();
        setupAnimations();
    }

    /** 提供了一些对话框。 */
    @Override
    protected void onFirstInit()
    {
        super.onFirstInit();
        Context ctx = getContext();
        ReaderSettings settings = ReaderSettings.getInstance();
        StatsReporter reporter = StatsReporter.getInstance();
        if (null != reporter)
        {
            reporter.init(ctx);
            // Header info is collected only while the settings flag is unset, and the flag is set
            // right after.
            if (null != settings && !settings.isHeaderCollected())
            {
                reporter.collectHeaderInfo();
                settings.markHeaderCollected();
            }
            
            // The app_start event is logged, flushed and the counters reset only until the
            // reporter is marked finished, so later pages skip it.
            if (!reporter.isFinished())
            {
            	reporter.logEvent(3, 1, "app_start");
            	reporter.flush();
            	StatsCounters.reset();
            	reporter.markFinished();
            }
        }
           

        AppState config = AppState.getInstance();

        // Setup runs only until markSetupDone; later pages find the dialogs already registered and
        // fetch them via AppState.getDialog.
        if (!config.isSetupDone())
        {
            // The progress dialog is made persistent with a progress indicator, and it is the one
            // showProgressDialog later fetches as DialogType.EProgress.
            MessageDialog progressDlg = new MessageDialog(ctx);
            progressDlg.setPersistent();
            progressDlg.enableProgress();
            config.register(progressDlg);
            
            // The feedback dialog is created with this page; menu case 4099 re-targets it with
            // setOwner before each use.
            config.register(new FeedbackDialog(this, ctx));
            config.register(new MenuDialog(ctx));

            getContext().startService(new Intent(getContext(), ClearExpiredDataService.class));
            LoginManager loginManager = LoginManager.getInstance();
            if (null != loginManager)
            {
                loginManager.init(getContext(), null);
                SimpleAccount account = loginManager.getCurrentAccount();
                // A stored account is loaded only when there is no current account or e() is false
                // for it.
                if (null == account || !account.e())
                {
                    account = loginManager.loadAccount();
                    if (null != account)
                    {
                        // A loaded account is added only if e() holds for it; otherwise the stored
                        // uid is cleared to "". A null load changes nothing.
                        if (account.e())
                        {
                            loginManager.addAccount(account);
                        }
                        else
                        {
                            ReaderSettings.getInstance().setUid("");
                        }
                    }
                }
            }
            // Marked done only after dialogs, service and login steps have run.
            config.markSetupDone();

            Scheduler.scheduleAppRecommend(getContext());
            Scheduler.scheduleSync(getContext());
        }
    }

    /** 恢复被销毁的对话框。 */
    @Override
    protected void restoreState()
    {
        // Re-attaches this page as listener of the menu kept from before.
        if (null != menu)
        {
            menu.setListener(this);
        }

        AppState config = AppState.getInstance();
        if (null != config)
        {
            config.unregister(this);
        }
        // Resets the toast gate so the next showToast is accepted even if the 776 that normally
        // clears it never arrives.
        toastShowing = false;
        super.restoreState();
    }

    /** 释放菜单对话框。 */
    @Override
    public void onLeave()
    {
        // Only closes the menu; super.onLeave is not called here.
        dismissMenu();
    }

    /**
     * Stops the usage timer and logs app_suspend with the accumulated total time; it pairs with
     * onStart, which restarts the timer and logs app_resume.
     */
    @Override
    protected void dismissDialogs()
    {
        super.dismissDialogs();

        StatsCounters.stopTiming();
        StatsReporter reporter = StatsReporter.getInstance();
        reporter.logEvent(3, 4, "app_suspend:" + StatsCounters.totalTime);
        reporter.flush();
    }

    /**
     * Restarts the usage timer and logs app_resume, the counterpart of the app_suspend event in
     * dismissDialogs.
     */
    @Override
    protected void onStart()
    {
        super.onStart();

        StatsCounters.startTiming();
        StatsReporter reporter = StatsReporter.getInstance();
        reporter.logEvent(3, 3, "app_resume");
        reporter.flush();
    }

    /** 实现默认行为。 */
    @Override
    protected void onCommand(int command)
    {
        // Handles commands raised by dialog buttons; 8194, 8195 and 8197 have no case here and go
        // to the framework.
        switch (command)
        {
        // 8193 is the confirm command of the exit dialog built in onMenuItemSelected.
        case 8193:
            finishActivity();
            break;

        // 8196 comes from the optional upgrade dialog and 8198 from the forced one; both open the
        // download URL.
        case 8196:
        case 8198:
            NetworkUtils.openUrl(getContext(), VersionChecker.getInstance().getDownloadUrl());
            break;

        case 2048:
            // Redirect to network setting page.
            NetworkUtils.openWirelessSettings(getContext());
            break;

        default:
            super.onCommand(command);
            break;
        }
    }

    /** 调用子类的处理方法。 */
    @Override
    public void onDialogButton(int id)
    {
        // Dialogs from showCustomDialog get this page as listener and their commands via
        // setButtonValues, so a button's id is handled as a command.
        onCommand(id);
    }

    /**
     * 对话框构造函数。
     * 
     * @param titleId
     *            标题ID
     * @param bodyId
     *            正文ID
     * @param okCommand
     *            确定按钮回调
     * @param cancelCommand
     *            取消按钮回调
     */
    @Override
    protected final Dialog createAlertDialog(int titleId, int bodyId, int okCommand,
            int cancelCommand)
    {
        // Resolves both string ids and always uses light okay/cancel buttons.
        return showCustomDialog(getString(titleId), getString(bodyId), okCommand,
                R.string.okay, cancelCommand, R.string.cancel, false);
    }

    /**
     * 显示一个确认对话框。
     * 
     * @param title
     *            标题
     * @param body
     *            正文
     * @param okCommand
     *            确定按钮回调
     * @param okId
     *            第一个按钮的标题ID
     * @return 顶层对话框
     */
    private Dialog showConfirm(String title, String body, int okCommand, int okId)
    {
        // Passes 0 as the second button's command and title.
        return showDialog(title, body, okCommand, okId, 0, 0);
    }

    /**
     * 显示一个对话框。
     * 
     * @param title
     *            标题
     * @param body
     *            正文
     * @param okCommand
     *            确定按钮回调
     * @param okId
     *            第一个按钮的标题ID
     * @param cancelCommand
     *            取消按钮回调
     * @param cancelId
     *            第二个按钮的标题ID
     * @return 顶层对话框
     */
    protected final Dialog showDialog(String title, String body, int okCommand,
            int okId, int cancelCommand, int cancelId)
    {
        return showCustomDialog(title, body, okCommand, okId, cancelCommand, cancelId, false);
    }

    /**
     * 显示一个自定义对话框。
     * 
     * @param title
     *            标题
     * @param body
     *            正文
     * @param okCommand
     *            确定按钮回调
     * @param okId
     *            第一个按钮的标题ID
     * @param cancelCommand
     *            取消按钮回调
     * @param cancelId
     *            第二个按钮的标题ID
     * @param bDark
     *            是否为暗色
     * @return 顶层对话框
     */
    protected final Dialog showCustomDialog(String title, String body, int okCommand,
            int okId, int cancelCommand, int cancelId, boolean bDark)
    {
        BaseDialog dialog = null;
        if (bDark)
        {
            dialog = new DarkDialog(getContext(), this);
        }
        else
        {
            dialog = new BaseDialog(getContext(), this);
        }

        // Content and button commands are set before show; the dialog is then passed to setDialog
        // and returned.
        dialog.setContent(title, body, okId, cancelId);
        dialog.setButtonValues(okCommand, cancelCommand);
        dialog.show();

        setDialog(dialog);
        return dialog;
    }

    /** 将字符串转换为Toast显示。*/
    @Override
    protected final void showToast(int id)
    {
        showToast(getString(id));
    }

    /** 将字符串转换为Toast显示。*/
    @Override
    protected final void showToast(String text)
    {
        // Refused while toastShowing is set, from a shown 775 until its 776 arrives, or when text
        // is empty; any queued 775 is removed before this one is sent.
        if (!toastShowing && !TextUtils.isEmpty(text))
        {
            removeMessages(775);
            sendMessage(775, text);
        }
    }

    /** 更新进度对话框的显示。*/
    @Override
    protected final void showProgressDialog(int id)
    {
        MessageDialog progressDialog = (MessageDialog) AppState.getDialog(DialogType.EProgress);
        // Id 0 shows an empty message rather than looking up a string.
        progressDialog.setMessage(id != 0 ? getString(id) : "");
        progressDialog.setCancelable(true);
        // Cancelling the dialog calls onCancel here, which runs onDismissed and so
        // AppState.release.
        progressDialog.setOnCancelListener(this);
        // Shown and passed to setDialog only if not yet showing, so repeated calls just update the
        // text.
        if (!progressDialog.isShowing())
        {
            progressDialog.show();
            setDialog(progressDialog);
        }
    }

    /** 取消进度对话框。*/
    @Override
    protected final void cancelProgressDialog()
    {
        MessageDialog progressDialog = (MessageDialog) AppState.getDialog(DialogType.EProgress);
        if (null != progressDialog && progressDialog.isShowing())
        {
            progressDialog.cancel();
        }
    }

    /** 取消动作的处理接口。*/
    @Override
    public void onCancel(DialogInterface dialog)
    {
        // onDismissed, and with it AppState.release, runs before the framework's cancel handling.
        onDismissed();
        super.onCancel(dialog);
    }

    /**
     * 配置变更的处理接口。
     * 
     * @param setting
     *            配置的编号
     */
    protected void onSettingChanged(int setting)
    {
        AppState appConfig = AppState.getInstance();
        // The lock is on only for setting 257: 257 gives true and any other value gives false.
        appConfig.setOrientationLock(257 == setting);

        NovelCacheManager manager = NovelCacheManager.getInstance(getContext());
        // Every setting change empties the novel cache, whatever the setting.
        manager.clearCache();
    }

    /**
     * 配置变更回调接口。
     * 
     * @param setting
     *            设置的ID
     */
    @Override
    public final void applySetting(int setting)
    {
        onSettingChanged(setting);
    }

    /** 配置动画。*/
    private void setupAnimations()
    {
        setInAnimations(R.anim.in_rightleft, R.anim.out_rightleft);
        setOutAnimations(R.anim.in_leftright, R.anim.out_leftright);
    }

    /**
     * 处理消息的虚函数。
     * 
     * @param id
     *            消息ID
     * @param extra
     *            附加对象
     */
    @Override
    protected void onMessage(int id, Object extra)
    {
        String text = null;
        switch (id)
        {
        case 775:
        {
            // Builds a centred short toast whose view is inflated from msg_dialog with the text
            // carried in extra.
            Toast toast = new Toast(getContext());
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View root = inflater.inflate(R.layout.msg_dialog, null);
            if (null != root)
            {
                TextView msgText = (TextView) root.findViewById(R.id.msg_dialog_text);
                msgText.setText((String) extra);
                toast.setView(root);
            }
            toast.show();

            Logger.debug("Duration = " + toast.getDuration());
            // Set only after show, which blocks further showToast calls until 776 clears it.
            toastShowing = true;

            // 776 is dispatched with 2000 as its delay argument and resets toastShowing when
            // handled.
            dispatchMessage(776, null, 2000);
            break;
        }
        case 776:
            toastShowing = false;
            break;

        case 257:
            super.toggleSoftInput();
            break;

        // 771 to 774 first cancel the progress dialog so the toast or dialog is not hidden behind
        // it.
        case 771:
            cancelProgressDialog();
            showToast(R.string.network_error);
            break;

        case 772:
        {
            cancelProgressDialog();
            showToast(R.string.message_no_upgrade);
            break;
        }
        // Optional upgrade: uses the server notice if present, else a default text, with 8196 to
        // upgrade and 8197 to postpone.
        case 773:
        {
            cancelProgressDialog();
            VersionChecker versionChecker = VersionChecker.getInstance();
            text = versionChecker.getNotice();
            if (TextUtils.isEmpty(text))
            {
                text = getString(R.string.message_optional_upgrade);
            }
            String title = getString(R.string.title_app_upgrade);
            showDialog(title, text, 8196,
                    R.string.upgrade_execute, 8197,
                    R.string.upgrade_later);
            break;
        }
        // Forced upgrade offers one button, 8198, which onCommand also routes to the download URL.
        case 774:
        {
            cancelProgressDialog();
            VersionChecker versionChecker = VersionChecker.getInstance();
            text = versionChecker.getNotice();
            if (TextUtils.isEmpty(text))
            {
                text = getString(R.string.message_force_upgrade);
            }
            String title = getString(R.string.title_app_upgrade);
            showConfirm(title, text, 8198, R.string.upgrade_app);
            break;
        }
        // Toasts only when a feedback dialog is registered; without one, 769 and 770 do nothing.
        case 769:
        {
            FeedbackDialog dialog = (FeedbackDialog) AppState.getDialog(DialogType.EFeedback);
            if (null != dialog)
            {
                dialog.dismiss();
                showToast(R.string.feedback_succ);
            }
            break;
        }
        case 770:
        {
            FeedbackDialog dialog = (FeedbackDialog) AppState.getDialog(DialogType.EFeedback);
            if (null != dialog)
            {
                dialog.dismiss();
                showToast(R.string.feedback_err);
            }
            break;
        }
        default:
            break;
        }
    }

    /** 如果来自推送的点击，增加信息。 */
    @Override
    protected void onNavigate(String from, String to, Bundle extra)
    {
        // Only navigation from a notification action is handled here; any other source leaves
        // extra untouched.
        if (null != from && from.length() > 0)
        {
            if (Scheduler.isNotificationAction(from))
            {
                StatsCounters.incrementReadCount(2);

                // Remove the notification.
                int nid = (null != extra) ? extra.getInt("offset") : 0;
                // The notification id comes from the "offset" extra, or 0 when there are no
                // extras.
                Scheduler.cancelNotification(getContext(), nid);

                // Fill more information.
                String novelID = (null != extra) ? extra.getString("md") : null;
                NovelCacheManager manager = NovelCacheManager.getInstance(getContext());
                // A novel id from the "md" extra is looked up in the cache; nothing more happens
                // if it is not found.
                Novel novel = manager.getNovel(novelID);
                if (null != novel)
                {
                    // "cmd" is set to the last read chapter so the novel page resumes there.
                    extra.putString("cmd", novel.lastReadChapter);
                    boolean guide = shouldShowWelcome();
                    extra.putBoolean("welcome", guide);
                    // The novel page opens right away only when no welcome is due; with the
                    // default shouldShowWelcome that is every found novel.
                    if (!guide)
                    {
                        openNovelPage(extra);
                    }
                }
            }
        }
    }

    /** 是否显示欢迎页面。 */
    protected boolean shouldShowWelcome()
    {
        // Subclasses override this to delay opening a novel behind the welcome page.
        return false;
    }

    /**
     * 打开单本小说页面。
     * 
     * @param params
     *            页面参数
     */
    protected void openNovelPage(Bundle params)
    {
        // Action 8451 appears in the KStateTable row ending in 4356, the id AppConfig.getPage maps
        // to NovelContentPage.
        dispatchAction(8451, params);
    }

    /**
     * 初始化菜单对话框。
     */
    protected final void initMenu()
    {
        menu = (MenuDialog) AppState.getDialog(DialogType.EMenu);
        // Items are added only to an empty menu, so every page calling initMenu shares one list
        // without duplicates; the ids match cases in onMenuItemSelected.
        if (null != menu && !menu.hasItems())
        {
            menu.addItem(4099, R.string.feedback, R.drawable.menu_feedback);
            menu.addItem(4100, R.string.app_square, R.drawable.menu_appsquare);
            menu.addItem(4098, R.string.about, R.drawable.menu_about);
            menu.addItem(4097, R.string.exit, R.drawable.menu_exit);
        }
    }

    /** 先退出菜单。 */
    @Override
    protected boolean goBack()
    {
        // Back closes an open menu first and is then consumed.
        if (dismissMenu())
        {
            return true;
        }
        return super.goBack();
    }

    /**
     * 处理键盘响应
     * 
     * @param action
     *            键盘动作
     * @param id
     *            键盘ID
     * @param evt
     *            扩展事件
     * @return 是否处理完
     */
    @Override
    protected boolean onKeyEvent(int action, int id, KeyEvent evt)
    {
        // Only the first ACTION_DOWN counts; held-key repeats are ignored.
        if (action == KeyEvent.ACTION_DOWN && evt.getRepeatCount() <= 0)
        {
            switch (id)
            {
            case KeyEvent.KEYCODE_MENU:
                // Menu key toggles: a shown menu is dismissed, otherwise it is shown if initMenu
                // has set it, and the open is counted.
                if (!dismissMenu())
                {
                    if (null != menu)
                    {
                        menu.show();
                        setDialog(menu);
                        StatsCounters.incrementNavCount(4);
                    }
                }
                break;

            default:
                break;
            }
        }
        // Always false, so the key event still reaches other handlers.
        return false;
    }

    /**
     * 关闭菜单对话框。
     * 
     * @return 对话框是否被关闭
     */
    protected final boolean dismissMenu()
    {
        // True only when a menu exists and was showing.
        boolean ret = false;
        if (null != menu && menu.isShowing())
        {
            menu.dismiss();
            ret = true;
        }
        return ret;
    }

    /**
     * 菜单选中的回调接口。
     * 
     * @param id
     *            选中项ID
     */
    @Override
    public final void onSelected(int id)
    {
        // The menu closes before the item is handled so any dialog the item opens is not under it.
        dismissMenu();
        onMenuItemSelected(id);
    }

    /**
     * 处理菜单点击。
     * 
     * @param item
     *            选中项
     * @return 处理结果
     */
    @Override
    public final boolean onMenuItemSelected(int item)
    {
        switch (item)
        {
        // Exit asks for confirmation; 8193 finishes the activity in onCommand and 8194 falls to
        // the framework.
        case 4097:
            createAlertDialog(R.string.app_name, R.string.exit_confirm,
                    8193, 8194);
            break;

        case 4098:
        {
            StatsReporter reporter = StatsReporter.getInstance();
            String product = reporter.getChannel();
            // An empty channel falls back to "007" in the about text.
            if (TextUtils.isEmpty(product))
            {
                product = "007";
            }
            String text = getContext().getString(R.string.about_app,
                    getString(R.string.app_name), getVersionName(), product);
            showConfirm(getString(R.string.about), text, 8195,
                    R.string.okay);
            break;
        }
        case 4099:
        {
            FeedbackDialog dialog = (FeedbackDialog) AppState.getDialog(DialogType.EFeedback);
            // The dialog was created with the first page, so the owner is moved to this page
            // before it is shown.
            dialog.setOwner(this);
            setDialog(dialog);
            dialog.show();
            ReaderSettings settings = ReaderSettings.getInstance();
            // The contact field is prefilled with the stored uid and the content field is cleared
            // each time.
            dialog.contactInput.setText(settings.getUid());
            dialog.contentInput.setText("");
            break;
        }
        // 8457 appears in the KStateTable row ending in 4361, which getPage maps to
        // AppSquareActivity.
        case 4100:
            dispatchAction(8457, (Bundle) null);
            break;

        default:
            super.onMenuItemSelected(item);
            break;
        }
        // Returns true for every item, including those passed to the framework.
        return true;
    }

    @Override
    protected void onDismissed()
    {
        // Shared AppState is released before the framework's own dismissal handling.
        AppState.release();
        super.onDismissed();
    }
}
