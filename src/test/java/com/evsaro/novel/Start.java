package com.evsaro.novel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.evsaro.novel.framework.UiActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import stubs.server.NovelServer;

/**
 * The start: the host's part only. Starts the replacement server on 127.0.0.1, points the JVM's
 * proxy at it, launches the app's launcher activity as Android does, lets the main looper run,
 * prints the texts on screen and saves screenshots under target/ (the welcome page's texts are
 * printed before the window shows, since the page leaves within its two seconds of real time).
 * Run with: mvn -q test -Dtest=Start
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
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(UiActivity.class, intent).setup().get();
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

    static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        if (!root.isAttachedToWindow()) {
            System.out.println("== " + name + "\n" + texts(root, new StringBuilder()));
            return;
        }
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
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
