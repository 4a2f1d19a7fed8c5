package com.evsaro.novel.features.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.evsaro.network.DataListener;
import com.evsaro.network.NetworkRequest;
import com.evsaro.network.TaskManager;
import com.evsaro.novel.R;
import com.evsaro.novel.framework.ModuleRegistry;
import com.evsaro.novel.framework.Releasable;
import com.evsaro.novel.framework.UiActivity;
import com.evsaro.util.NetworkUtils;

/**
 * Registered with ModuleRegistry on first getInstance; the one shared request queue lives in a
 * static field.
 */
public final class AppConfig implements Releasable {

    /**
     * 1024 * 1024 = 1,048,576 bytes, the least usable external space that hasFreeSpace accepts.
     */
    private static final long MIN_FREE_SPACE = 1024 * 1024;

    // One queue for every request made through this class; release() shuts it down.
    private static TaskManager taskManager = null;

    public static AppConfig getInstance() {
        Releasable module = ModuleRegistry.findModule(AppConfig.class);
        AppConfig appConfig = null;
        if (module == null) {
            appConfig = new AppConfig();
            ModuleRegistry.registerModule(appConfig);
        } else {
            appConfig = (AppConfig) module;
        }

        return appConfig;
    }

    private AppConfig() {}

    /**
     * Created lazily under the class lock; after release() the next call builds a fresh queue.
     */
    private static synchronized TaskManager getTaskManager() {
        if (taskManager == null) {
            // Registered, so the queue is shut down with the other modules.
            getInstance();
            taskManager = new TaskManager();
        }
        return taskManager;
    }

    /**
     * A GET request whose result reaches the listener with the given id.
     */
    public static NetworkRequest createRequest(String url, int id, DataListener listener) {
        return getTaskManager().obtainTask(url, 0, id, 0, listener);
    }

    public static boolean sendRequest(NetworkRequest request) {
        // A null request is never queued and reports false.
        if (request == null) {
            return false;
        }
        addCommonParams(ModuleRegistry.getAppContext(), request, true);
        return getTaskManager().submit(request);
    }

    public static void cancelRequest(int id) {
        // Reads the field without creating a queue, so before the first request, or after release,
        // nothing is cancelled.
        TaskManager manager = taskManager;
        if (manager != null) {
            manager.cancelTasks(id);
        }
    }

    /**
     * Adds the session id from TouchSidServlet, when one is kept and withSid is set.
     */
    public static void addCommonParams(Context context, NetworkRequest request, boolean withSid) {
        if (context != null && request != null && withSid) {
            String sid = ReaderSettings.getInstance().getSid();
            // An empty or missing session id adds no sid parameter.
            if (!TextUtils.isEmpty(sid)) {
                request.addParam("sid", sid);
            }
        }
    }

    public static boolean isNetworkAvailable() {
        return NetworkUtils.isNetworkAvailable(ModuleRegistry.getAppContext());
    }

    public static boolean isWifi() {
        return NetworkUtils.isWifiConnected(ModuleRegistry.getAppContext());
    }

    public static boolean hasFreeSpace() {
        // Usable space counts only what this app may write; exactly 1,048,576 bytes still passes.
        return Environment.getExternalStorageDirectory().getUsableSpace() >= MIN_FREE_SPACE;
    }

    public static void createShortcut() {
        Context context = ModuleRegistry.getAppContext();
        if (context != null) {
            Intent launch = new Intent(context, UiActivity.class);
            launch.setAction(Intent.ACTION_MAIN);
            launch.addCategory(Intent.CATEGORY_LAUNCHER);

            Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(context, R.drawable.icon));
            context.sendBroadcast(shortcut);
        }
    }

    /**
     * Nothing reads a cache size, so none is kept.
     */
    public static void setCacheSize(int size) {
    }

    public final boolean isSdCardAvailable() {
        // Only a fully mounted card counts; read-only mounted media report false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Keeps the screen on while a reading page is active, if the setting asks for it.
     */
    public final void onPageActive() {
        Window window = getWindow();
        if (window != null && ReaderSettings.getInstance().isKeepScreenOn()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public final void onPageInactive() {
        // Cleared regardless of the setting, so the flag never outlives an inactive page.
        Window window = getWindow();
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * The height of the status bar above the window, 0 while it is hidden.
     */
    public final int getBarHeight() {
        Window window = getWindow();
        // Stays all zero when there is no window, so 0 is returned.
        Rect frame = new Rect();
        if (window != null) {
            window.getDecorView().getWindowVisibleDisplayFrame(frame);
        }
        return frame.top;
    }

    public final void resume() {
        getTaskManager();
    }

    @Override
    public final void release() {
        // The field is cleared before shutdown, so later calls build a new queue instead of
        // reusing the stopped one.
        TaskManager manager = taskManager;
        taskManager = null;
        if (manager != null) {
            manager.shutdown();
        }
    }

    private static Window getWindow() {
        Context context = ModuleRegistry.getAppContext();
        // Only an Activity context has a window; otherwise every window call in this class does
        // nothing.
        return context instanceof Activity ? ((Activity) context).getWindow() : null;
    }
}
