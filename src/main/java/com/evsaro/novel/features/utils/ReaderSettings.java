package com.evsaro.novel.features.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.evsaro.novel.framework.ModuleRegistry;
import com.evsaro.novel.framework.Releasable;

/**
 * Registered with ModuleRegistry; all values live in the private NOVEL_PREF preferences file and
 * are written at once.
 */
public class ReaderSettings implements Releasable {

    private static final String PREF_NAME = "NOVEL_PREF";

    /**
     * Fixed at 20; no preference key stores a prefetch count.
     */
    private static final int PREFETCH_COUNT = 20;

    /**
     * Synchronized, so two first calls on different threads register a single instance.
     */
    public static synchronized ReaderSettings getInstance() {
        Releasable module = ModuleRegistry.findModule(ReaderSettings.class);
        ReaderSettings settings = null;
        if (module == null) {
            settings = new ReaderSettings();
            ModuleRegistry.registerModule(settings);
        } else {
            settings = (ReaderSettings) module;
        }

        return settings;
    }

    private ReaderSettings() {}

    @Override
    public final void release() {
        save();
    }

    /**
     * Each setter commits at once, so nothing is left to save.
     */
    public final void save() {
    }

    /**
     * Resets the display and reading settings; account, version and one-time flags stay.
     */
    public final void reset() {
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            // LOOP_HOURS, GUIDE_SHOWN, SID and the other unlisted keys survive a reset; one commit
            // removes all listed keys.
            prefs.edit().remove("FONT_SIZE").remove("READ_MODE").remove("BRIGHTNESS")
                    .remove("ANIMATION").remove("KEEP_SCREEN_ON").remove("VOLUME_KEY")
                    .remove("AUTO_BUFFER").remove("AUTO_BUFFER_HINT").commit();
        }
    }

    public final int getUpdateFrequency() {
        // Scheduler reads this key as a String of hours.
        String hours = getString("LOOP_HOURS", "");
        // "" gives 0 and "12" gives 12; any non-numeric stored text throws NumberFormatException.
        return hours.length() > 0 ? Integer.parseInt(hours) : 0;
    }

    public final void setUpdateFrequency(int hours) {
        putString("LOOP_HOURS", String.valueOf(hours));
    }

    public final FontSize getFontSize() {
        // The stored ordinal indexes values(), so a value outside 0..2 throws
        // ArrayIndexOutOfBoundsException.
        return FontSize.values()[getInt("FONT_SIZE", FontSize.EFontNormal.ordinal())];
    }

    public final void setFontSize(FontSize fontSize) {
        putInt("FONT_SIZE", fontSize.ordinal());
    }

    public final ReadMode getReadMode() {
        return ReadMode.values()[getInt("READ_MODE", ReadMode.EModeNormal.ordinal())];
    }

    public final void setReadMode(ReadMode readMode) {
        putInt("READ_MODE", readMode.ordinal());
    }

    /**
     * Day-mode brightness in percent.
     */
    public final int getBrightness() {
        // Defaults to 50; values are stored as given, without clamping.
        return getInt("BRIGHTNESS", 50);
    }

    public final void setBrightness(int brightness) {
        putInt("BRIGHTNESS", brightness);
    }

    public final boolean isAnimationEnabled() {
        return getBoolean("ANIMATION", true);
    }

    public final void setAnimationEnabled(boolean enabled) {
        putBoolean("ANIMATION", enabled);
    }

    public final boolean isKeepScreenOn() {
        return getBoolean("KEEP_SCREEN_ON", false);
    }

    public final void setKeepScreenOn(boolean keepScreenOn) {
        putBoolean("KEEP_SCREEN_ON", keepScreenOn);
    }

    public final boolean isVolumeKeyPaging() {
        return getBoolean("VOLUME_KEY", true);
    }

    public final void setVolumeKeyPaging(boolean enabled) {
        putBoolean("VOLUME_KEY", enabled);
    }

    public final AutoBufferMode getAutoBufferMode() {
        // Defaults to EWifiOnly and follows the same ordinal rule as the font size.
        return AutoBufferMode.values()[getInt("AUTO_BUFFER", AutoBufferMode.EWifiOnly.ordinal())];
    }

    public final void setAutoBufferMode(AutoBufferMode mode) {
        putInt("AUTO_BUFFER", mode.ordinal());
    }

    public final boolean isPrefetchPromptEnabled() {
        // Stays true until disableAutoBufferHint, and reset() turns the hint back on.
        return getBoolean("AUTO_BUFFER_HINT", true);
    }

    public final void disableAutoBufferHint() {
        putBoolean("AUTO_BUFFER_HINT", false);
    }

    public final int getPrefetchCount() {
        return PREFETCH_COUNT;
    }

    public final boolean isGuideShown() {
        return getBoolean("GUIDE_SHOWN", false);
    }

    public final void markGuideShown() {
        putBoolean("GUIDE_SHOWN", true);
    }

    public final boolean isHeaderCollected() {
        return getBoolean("HEADER_COLLECTED", false);
    }

    public final void markHeaderCollected() {
        putBoolean("HEADER_COLLECTED", true);
    }

    public final int getCacheInitState() {
        // Reads 0 until markCacheInitialized stores 1; no other value is written here.
        return getInt("CACHE_INIT", 0);
    }

    public final void markCacheInitialized() {
        putInt("CACHE_INIT", 1);
    }

    public final boolean isShortcutCreated() {
        return getBoolean("SHORTCUT", false);
    }

    public final void setShortcutCreated() {
        putBoolean("SHORTCUT", true);
    }

    public final int getVersionCode() {
        return getInt("VERSION_CODE", 0);
    }

    public final void setVersionCode(int versionCode) {
        putInt("VERSION_CODE", versionCode);
    }

    public final void setUpgradeState(int state) {
        putInt("UPGRADE_STATE", state);
    }

    public final String getSid() {
        // Empty when never set or when no context exists, and AppConfig then sends no sid.
        return getString("SID", "");
    }

    public final void setSid(String sid) {
        putString("SID", sid);
    }

    public final long getSidTime() {
        SharedPreferences prefs = getPrefs();
        // Read directly because there is no long getter helper; 0 when unset.
        return prefs != null ? prefs.getLong("SID_TIME", 0L) : 0L;
    }

    public final void setSidTime(long time) {
        putLong("SID_TIME", time);
    }

    /**
     * The uin of the last signed-in account, "" when none.
     */
    public final String getUid() {
        return getString("UID", "");
    }

    public final void setUid(String uid) {
        putString("UID", uid);
    }

    public final void setLastLoginTime(long time) {
        putLong("LAST_LOGIN_TIME", time);
    }

    // Null while no app context exists; values then read as their defaults and writes are lost.
    private static SharedPreferences getPrefs() {
        Context context = ModuleRegistry.getAppContext();
        return context != null ? context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE) : null;
    }

    private int getInt(String key, int defValue) {
        SharedPreferences prefs = getPrefs();
        // Without a context the default comes back, and it cannot be told apart from a stored
        // default.
        return prefs != null ? prefs.getInt(key, defValue) : defValue;
    }

    private boolean getBoolean(String key, boolean defValue) {
        SharedPreferences prefs = getPrefs();
        return prefs != null ? prefs.getBoolean(key, defValue) : defValue;
    }

    private String getString(String key, String defValue) {
        SharedPreferences prefs = getPrefs();
        return prefs != null ? prefs.getString(key, defValue) : defValue;
    }

    private void putInt(String key, int value) {
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            // commit() writes before returning, so a read right after sees the new value.
            prefs.edit().putInt(key, value).commit();
        }
    }

    private void putBoolean(String key, boolean value) {
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            prefs.edit().putBoolean(key, value).commit();
        }
    }

    private void putString(String key, String value) {
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            prefs.edit().putString(key, value).commit();
        }
    }

    private void putLong(String key, long value) {
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            prefs.edit().putLong(key, value).commit();
        }
    }
}
