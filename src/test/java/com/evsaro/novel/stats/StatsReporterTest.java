package com.evsaro.novel.stats;

import static com.evsaro.novel.Start.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Instrumentation;
import android.os.Environment;
import com.evsaro.cache.StatisticsCache;
import com.evsaro.novel.Start;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

/** Job 17: the pages' events go to files and, on the app's flush, to the server's log endpoint. */
@RunWith(RobolectricTestRunner.class)
public class StatsReporterTest {
    @Rule
    public final Start.Served served = new Start.Served();
    private final Instrumentation host = ActivityThread.currentActivityThread().getInstrumentation();
    private File dir;

    /** Starts the app to its main page, with room on the SD card (Robolectric reports none). */
    private Activity start() throws Exception {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        Activity activity = Start.launch();
        dir = new File(Environment.getExternalStorageDirectory(), activity.getPackageName() + "/statistics");
        return Start.mainPage(activity);
    }

    private int files() {
        String[] names = dir.list();
        // list returns null when the directory does not exist yet.
        return names == null ? 0 : names.length;
    }

    private static boolean has(String[] lines, String part) {
        return Arrays.stream(lines).anyMatch(l -> l.contains(part));
    }

    @Test
    public void eventsReachTheServerAndTheirFileIsDeleted() throws Exception {
        Activity activity = start();
        List<String[]> kept = served.server.statistics();
        // One upload and no file left shows that a file is deleted once its upload succeeds.
        until(() -> kept.size() == 1 && files() == 0);
        assertTrue(kept.get(0)[0].startsWith("1|0|android|"));
        assertTrue(kept.get(0)[1].startsWith("2|0|"));
        assertTrue(has(kept.get(0), "|app_start"));

        host.callActivityOnPause(activity); // the user leaves the app
        until(() -> kept.size() == 2 && files() == 0);
        assertTrue(kept.get(1)[0].startsWith("1|0|android|"));
        // The suspend record ends with a number after the colon.
        assertTrue(kept.get(1)[1].matches("3\\|4\\|.*\\|app_suspend:\\d+"));

        host.callActivityOnDestroy(activity); // the exit's records are written to a file
        // The exit's records stay in a file until a later flush.
        assertEquals(1, files());
        // Records in a file are separated by CRLF.
        assertTrue(has(new String(Files.readAllBytes(dir.listFiles()[0].toPath())).split("\r\n"), "|app_exit:"));
    }

    @Test
    public void aFailedUploadKeepsItsFileForTheNextFlush() throws Exception {
        // This keeps the port of the served stub so it can be restored once the failure has been
        // staged.
        String serverPort = System.getProperty("http.proxyPort");
        AtomicInteger uploads = new AtomicInteger();
        CountDownLatch answer = new CountDownLatch(1);
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The default executor handles exchanges one at a time on the server's own thread. A
        // handler blocked on the latch would then stall every other request.
        failing.setExecutor(Executors.newCachedThreadPool());
        failing.createContext("/", x -> {
            if (x.getRequestURI().getPath().endsWith("log_entry.jsp")) {
                uploads.incrementAndGet();
                try {
                    // The upload is held open until the test releases it, so records logged
                    // meanwhile must go to a second file.
                    answer.await();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            // -1 sends no response body.
            x.sendResponseHeaders(503, -1);
            x.close();
        });
        failing.start();
        System.setProperty("http.proxyPort", String.valueOf(failing.getAddress().getPort()));
        try {
            Activity activity = start();
            until(() -> uploads.get() == 1); // the first file is on its way
            host.callActivityOnPause(activity);
            until(() -> files() == 2); // a record logged meanwhile goes to a new file
            answer.countDown(); // the upload fails: both files stay
            System.setProperty("http.proxyPort", serverPort);
            List<String[]> kept = served.server.statistics();
            // Each pass alternates resume and pause and waits up to 500 * 100 ms = 50 s. At most
            // 10 passes are made, stopping once both uploads have arrived.
            for (int i = 0; i < 10 && kept.size() < 2; i++) {
                if (i % 2 == 0) {
                    host.callActivityOnResume(activity); // each return flushes
                } else {
                    host.callActivityOnPause(activity);
                }
                for (int j = 0; j < 500 && kept.size() < 2; j++) {
                    Start.run(100);
                }
            }
            until(() -> kept.size() == 2 && files() == 0);
            assertTrue(has(kept.get(0), "|app_start"));
            assertTrue(has(kept.get(1), "|app_suspend:"));
            host.callActivityOnDestroy(activity);
        } finally {
            failing.stop(0);
        }
    }

    private File record(int i) throws Exception {
        File file = new File(dir, "statistic_" + i);
        // Each file holds a header line, then one record "3|i" after a CRLF.
        Files.write(file.toPath(), ("1|0|android\r\n3|" + i).getBytes());
        return file;
    }

    @Test
    public void aQueuedFileGoneBeforeItsTurnOrFailedStopsNoLaterFlush() throws Exception {
        File root = Files.createTempDirectory("stats").toFile();
        dir = new File(root, "statistics");
        dir.mkdir();
        for (int i = 0; i < 3; i++) { // 0 and 1 queued, 2 the newest
            // Modified times 1,000,000, 2,000,000 and 3,000,000 ms make file 2 the newest, so it
            // is left out of the first queue.
            record(i).setLastModified(1000000L * (i + 1));
        }
        StatisticsCache cache = new StatisticsCache();
        cache.setStorageDirs(root.getPath(), null);
        cache.setUrl("http://api.reader.example/client/journal/log_entry.jsp");
        cache.setParamName("entry");
        cache.useDefaultPort();
        cache.flush();
        new File(dir, "statistic_1").delete(); // removed while 0 is sent
        List<String[]> kept = served.server.statistics();
        until(() -> kept.size() == 1);
        // File 3 is newer than file 2, so file 2 is queued at the next flush.
        record(3); // 2 is no longer the newest
        String serverPort = System.getProperty("http.proxyPort");
        AtomicInteger failed = new AtomicInteger();
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", x -> {
            failed.incrementAndGet();
            x.sendResponseHeaders(503, -1);
            x.close();
        });
        failing.start();
        System.setProperty("http.proxyPort", String.valueOf(failing.getAddress().getPort()));
        // Flush is repeated on each poll until a request reaches the failing server.
        until(() -> {
            cache.flush();
            return failed.get() > 0; // the upload of 2 fails
        });
        System.setProperty("http.proxyPort", serverPort);
        until(() -> {
            cache.flush();
            return kept.size() == 2;
        });
        // The second upload is file 2. File 1 vanishing and file 2's own failure did not block it.
        assertEquals("3|2", kept.get(1)[1]);
        cache.stop();
        failing.stop(0);
    }
}
