package com.evsaro.novel;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import com.evsaro.novel.cache.NovelCacheManager;
import com.evsaro.novel.framework.AppInfo;
import com.evsaro.novel.framework.UiActivity;
import com.evsaro.novel.framework.UiPage;
import com.evsaro.novel.login.LoginManager;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import stubs.server.NovelServer;

/**
 * The start: the host's part only. Starts the replacement server on 127.0.0.1, points the JVM's
 * proxy at it, launches the app's launcher activity as Android does, lets the main looper run,
 * prints the texts on screen and saves screenshots under target/ (the welcome page's texts are
 * printed before the window shows, since the page leaves within its two seconds of real time).
 * Run with: mvn -q test -Dtest=Start
 * The other helpers here serve the app's tests: they reach the pages as a user does and read what shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /** Starts the server and points the app's JVM at it through the proxy setting. */
    public static NovelServer serve() throws Exception {
        NovelServer server = new NovelServer();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.start(0)));
        System.setProperty("http.nonProxyHosts", "");
        // a device with its SD card in
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return server;
    }

    /** Launches UiActivity from the launcher intent. */
    public static Activity launch() {
        return launcher().setup().get();
    }

    /** UiActivity as the launcher intent starts it, for a test to take through its lifecycle. */
    public static ActivityController<UiActivity> launcher() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(UiActivity.class, intent);
    }

    /** Lets the main looper run for the given time, while the app's worker threads answer. */
    public static void run(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the shown views, in tree order. */
    public static StringBuilder texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
        return out;
    }

    /**
     * A test run as a new process would run it (the app's singletons dropped, since a test class's
     * tests share one JVM), with the server of serve() up until the test ends:
     * {@code @Rule public final Start.Served served = new Start.Served();}
     */
    public static final class Served extends ExternalResource {
        public NovelServer server;

        @Override
        protected void before() throws Exception {
            for (Class<?> c : new Class<?>[] {AppInfo.class, NovelCacheManager.class, LoginManager.class}) {
                Field f = c.getDeclaredField(c == AppInfo.class ? "registry" : "instance");
                f.setAccessible(true);
                f.set(null, null);
            }
            server = serve();
        }

        @Override
        protected void after() {
            server.stop();
        }
    }

    /** The server's answer to a request of this URL, as the app's requests reach it (through the proxy). */
    public static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /** A condition to wait for. */
    public interface Check {
        boolean holds() throws Exception;
    }

    /**
     * Runs the app until the condition holds and asserts that it does: a generous bound of 2000 steps
     * of run(100), at least 40 s of real time for the workers.
     */
    public static void until(Check ok) throws Exception {
        for (int i = 0; i < 2000 && !ok.holds(); i++) {
            run(100);
        }
        assertTrue(ok.holds());
    }

    /** Waits for the main page of the launched app, passing the guide (its start button) on a first run. */
    public static Activity mainPage(Activity a) throws Exception {
        until(() -> shown(a, R.id.main_options) || shown(a, R.id.guide_start_app));
        if (shown(a, R.id.guide_start_app)) {
            a.findViewById(R.id.guide_start_app).performClick();
            until(() -> shown(a, R.id.main_options));
        }
        return a;
    }

    /** Launches the app and opens the settings page: the main page's shelf tab, then its settings button. */
    public static Activity settings() throws Exception {
        Activity a = mainPage(launch());
        tab(a, R.id.main_options, 0);
        a.findViewById(R.id.top_setting).performClick();
        until(() -> shown(a, R.id.setting_back));
        return a;
    }

    /** Types the account and password on the sign-in page and taps its button; waits out the last toast first. */
    public static void signIn(Activity a, String uin, String password) throws Exception {
        run(2100);
        ((EditText) a.findViewById(R.id.username)).setText(uin);
        ((EditText) a.findViewById(R.id.password)).setText(password);
        a.findViewById(R.id.loginbtn).performClick();
    }

    /** The page UiActivity shows (its own field). */
    public static UiPage current(Activity a) throws Exception {
        Field f = UiActivity.class.getDeclaredField("current");
        f.setAccessible(true);
        return (UiPage) f.get(a);
    }

    /** The view of the page on screen, laid out on a 480x800 screen once its window shows. */
    public static View page(Activity a) {
        View root = a.getWindow().getDecorView();
        if (root.isAttachedToWindow()) {
            layOut(root);
        }
        return ((ViewFlipper) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0)).getCurrentView();
    }

    /** The texts of the page on screen. */
    public static String texts(Activity a) {
        return texts(page(a), new StringBuilder()).toString();
    }

    /** Whether the view with this id is on screen. */
    public static boolean shown(Activity a, int id) {
        View v = a.findViewById(id);
        return v != null && v.isShown();
    }

    /** The text of the text view with this id. */
    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the positive button of the latest dialog. */
    public static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_positive).performClick();
    }

    /** The texts of the latest dialog while it shows; "" otherwise. */
    public static String dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? texts(d.getWindow().getDecorView(), new StringBuilder()).toString() : "";
    }

    /** The text of the latest toast (its own, or that of the view it carries); "" when none was shown. */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        String text = ShadowToast.getTextOfLatestToast();
        if (toast == null || text != null && !text.isEmpty()) {
            return toast == null ? "" : text;
        }
        text = texts(toast.getView(), new StringBuilder()).toString();
        return text.endsWith("\n") ? text.substring(0, text.length() - 1) : text;
    }

    /** A finger down and up at (x, y) of the view. */
    public static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A finger dragged from (x, y) to (x2, y2) over the view. */
    public static void drag(View v, int x, int y, int x2, int y2) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (x + x2) / 2, (y + y2) / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, x2, y2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    /**
     * Taps the middle of tab i of a bar of three tabs on the page on screen: the main page's shelf, market, search
     * fill it in thirds; the market's and the cover page's tabs are as wide as their icons, centred.
     */
    public static void tab(Activity a, int barId, int i) {
        View bar = page(a).findViewById(barId);
        float width = barId == R.id.main_options ? bar.getWidth() / 3f
                : BitmapFactory.decodeResource(a.getResources(), R.drawable.market_tab_cate).getWidth();
        tap(bar, bar.getWidth() / 2f + (i - 1) * width, 5);
    }

    /** Taps the row at this position of a list on the page on screen. */
    public static void row(Activity a, int listId, int position) {
        ListView list = (ListView) page(a).findViewById(listId);
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
    }

    /** Presses and releases a key. */
    public static void key(Activity a, int code) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    /** Opens the menu with the menu key and picks item i (feedback, app square, about, exit) with the D-pad. */
    public static Dialog menu(Activity a, int i) throws InterruptedException {
        key(a, KeyEvent.KEYCODE_MENU);
        run(300);
        Dialog menu = ShadowDialog.getLatestDialog();
        for (int k = 0; k <= i; k++) {
            menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        }
        menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        run(300);
        assertFalse(menu.isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** The alarm set for the action; null when none is. */
    public static ShadowAlarmManager.ScheduledAlarm alarm(Context context, String action) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms(context).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getAction().equals(action)) {
                return alarm;
            }
        }
        return null;
    }

    /** The alarm of the action goes off, as the alarm service does at its time. */
    public static void fire(Context context, String action) {
        ShadowAlarmManager.ScheduledAlarm alarm = alarm(context, action);
        assertNotNull("no alarm " + action, alarm);
        alarms(context).fireAlarm(alarm);
    }

    private static ShadowAlarmManager alarms(Context context) {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    /** Takes the device off line (its active network a disconnected Wi-Fi); returns the network it had. */
    public static NetworkInfo offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        return online;
    }

    /** Lays the window's views out on a 480x800 screen. */
    private static void layOut(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        if (!root.isAttachedToWindow()) {
            System.out.println("== " + name + "\n" + texts(root, new StringBuilder()));
            return;
        }
        layOut(root);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        File file = new File("target/" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + name + " (" + file + ")\n" + texts(root, new StringBuilder()));
    }

    @Test
    public void start() throws Exception {
        NovelServer server = serve();
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            ActivityController<UiActivity> controller = Robolectric.buildActivity(UiActivity.class, intent).create();
            Activity activity = controller.get();
            show(activity, "start-welcome");
            controller.start().postCreate(null).resume().visible();
            run(4000);
            View guideStart = activity.findViewById(R.id.guide_start_app);
            if (guideStart != null && guideStart.isShown()) {
                show(activity, "start-guide");
                guideStart.performClick();
                run(3000);
            }
            show(activity, "start-main");
        } finally {
            server.stop();
        }
    }
}
