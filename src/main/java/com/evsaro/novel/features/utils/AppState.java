package com.evsaro.novel.features.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import com.evsaro.novel.framework.ModuleRegistry;

import java.util.Vector;

public final class AppState {

    private static AppState instance = null;

    // The app context this state belongs to; a new activity starts a new state.
    private final Context context;
    // Shared dialogs in registration order, which is the DialogType order.
    private final Vector dialogs = new Vector();
    private boolean setupDone = false;

    public static synchronized AppState getInstance() {
        Context context = ModuleRegistry.getAppContext();
        // A changed app context replaces the state, dropping its dialogs and setup flag.
        if (instance == null || instance.context != context) {
            instance = new AppState(context);
        }

        return instance;
    }

    private AppState(Context context) {
        this.context = context;
    }

    /**
     * The dialogs and the setup flag are reused after every dismissal, so nothing is released.
     */
    public static void release() {
    }

    public static Dialog getDialog(DialogType type) {
        AppState state = getInstance();
        int index = type.ordinal();
        // Indexed by DialogType ordinal; with only two dialogs registered, EMenu (ordinal 2) gives
        // null.
        return index < state.dialogs.size() ? (Dialog) state.dialogs.elementAt(index) : null;
    }

    public final void register(Dialog dialog) {
        // Appends without checks, so a duplicate or out-of-order registration shifts every later
        // DialogType lookup.
        dialogs.add(dialog);
    }

    /**
     * No setting listener is kept, so there is nothing to remove.
     */
    public final void unregister(SettingListener listener) {
    }

    public final boolean isSetupDone() {
        return setupDone;
    }

    public final void markSetupDone() {
        setupDone = true;
    }

    public final void setOrientationLock(boolean lock) {
        if (context instanceof Activity) {
            // Unlocking sets no preferred orientation, so the system chooses again.
            int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            if (lock) {
                // Locks to the current orientation; anything but landscape, including undefined,
                // locks portrait.
                orientation = Configuration.ORIENTATION_LANDSCAPE == context.getResources().getConfiguration().orientation
                        ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
            ((Activity) context).setRequestedOrientation(orientation);
        }
    }

    public final boolean isAutoBrightness() {
        return context != null && Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC == Settings.System.getInt(
                context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }

    /**
     * The brightness of the activity window, 0..1; the system brightness while the window sets none.
     */
    public final float getBrightness() {
        Window window = getWindow();
        // A negative window value means no override, so the system level is used instead.
        float brightness = window != null ? window.getAttributes().screenBrightness : -1f;
        if (brightness < 0f) {
            int system = context != null ? Settings.System.getInt(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS, 255) : 255;
            // The system level is 0..255; for example 128 gives about 0.502, and without a context
            // 255 gives 1.0.
            brightness = system / 255f;
        }
        return brightness;
    }

    public final void setBrightness(float brightness) {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // A value below 0 clears the window override, and the system setting applies again.
            params.screenBrightness = brightness;
            window.setAttributes(params);
        }
    }

    private Window getWindow() {
        return context instanceof Activity ? ((Activity) context).getWindow() : null;
    }
}
