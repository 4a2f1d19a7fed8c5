/*
 * Runs TaskManager against an HttpServer on a free loopback port. On the "/" context the server
 * answers 200 with "q=" plus the query string on /found, and 404 with no body on any other path.
 * Each test takes a fresh TaskManager, submits requests carrying the server's port, and reads the
 * listener's (data, id, state) callbacks from a blocking queue. The tests expect state 0 with the
 * body, 3 on a 404, and 1 once the 60 s watchdog fires. They also expect queued tasks to run one
 * at a time in order, and cancelTasks to drop both running and queued tasks of an id.
 */
package com.evsaro.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.evsaro.util.KeyValueList;
import com.sun.net.httpserver.HttpServer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** Requests go through TaskManager's queue to a local server and come back to the DataListener. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TaskManagerTest {
    private HttpServer server;
    private TaskManager manager;
    /**
     * The listener is called from the manager's threads, so the test thread blocks on this queue
     * with a timeout; each entry is {data, id, state}.
     */
    private final BlockingQueue<Object[]> results = new LinkedBlockingQueue<>();
    private final DataListener listener = (data, id, state) -> results.add(new Object[] {data, id, state});

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, which later calls read back through
        // getAddress(); a backlog of 0 asks for the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A request with no parameters has a null query, which concatenates to "q=null", as
            // the watchdog test expects.
            byte[] body = ("q=" + exchange.getRequestURI().getQuery()).getBytes(StandardCharsets.UTF_8);
            boolean found = exchange.getRequestURI().getPath().equals("/found");
            // A length of -1 sends the 404 with no body, so only the 200 branch writes one.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            if (found) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        // A pool lets the blocking /slow and /stuck handlers wait on their latches without holding
        // up other exchanges.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        manager = new TaskManager();
    }

    @After
    public void stop() {
        // The manager is shut down before the server, and stop(0) does not wait for exchanges
        // still open.
        manager.shutdown();
        server.stop(0);
    }

    private Object[] request(String path, int id) throws Exception {
        // The URL carries no port; it is passed on its own, and the id is what comes back in the
        // callback.
        NetworkRequest request = manager.obtainTask("http://127.0.0.1" + path, server.getAddress().getPort(), id, 0, listener);
        request.addParam("md", "7");
        assertTrue(manager.submit(request));
        // Null after 20 s means no callback arrived, and the assertion message names the path.
        Object[] result = results.poll(20, TimeUnit.SECONDS);
        assertTrue("no result for " + path, result != null);
        return result;
    }

    @Test
    public void bodyArrivesWithItsIdAndState0_404AsState3() throws Exception {
        Object[] ok = request("/found", 11);
        // The echo "q=md=7" shows the parameter added with addParam was sent as the query string.
        assertEquals("q=md=7", new String((byte[]) ok[0], StandardCharsets.UTF_8));
        assertEquals(11, ok[1]);
        assertEquals(0, ok[2]);

        Object[] missing = request("/missing", 12);
        // On a 404 the test expects null data and state 3 while the id is kept.
        assertNull(missing[0]);
        assertEquals(12, missing[1]);
        assertEquals(3, missing[2]);
    }

    @Test
    public void queuedRequestsRunOneAtATimeInOrder_cancelByIdDropsThem() throws Exception {
        List<String> arrived = new CopyOnWriteArrayList<>();
        CountDownLatch release = new CountDownLatch(1);
        // "/slow" is a longer prefix than "/", so /slow/31 and the rest reach this handler; it
        // records each path, then holds the reply until release opens.
        server.createContext("/slow", exchange -> {
            arrived.add(exchange.getRequestURI().getPath());
            try {
                release.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("ok".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        // Ids 31 to 34 are submitted back to back, before any answer.
        for (int id = 31; id <= 34; id++) {
            assertTrue(manager.submit(manager.obtainTask("http://127.0.0.1/slow/" + id, server.getAddress().getPort(), id, 0, listener)));
        }
        // This waits up to 400 × 50 ms = 20 s for the first arrival, then 500 ms more, so any
        // request sent in parallel would also show in arrived.
        for (int i = 0; i < 400 && arrived.isEmpty(); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(500);
        assertEquals(Arrays.asList("/slow/31"), arrived); // the others wait in the queue
        // Both cancels happen while 31 is still blocked at the server; after release, only 32 and
        // then 34 are expected, each with state 0.
        manager.cancelTasks(31); // the running one
        manager.cancelTasks(33); // a queued one
        release.countDown();
        for (int id : new int[] {32, 34}) {
            Object[] result = results.poll(20, TimeUnit.SECONDS);
            assertEquals(id, result[1]);
            assertEquals(0, result[2]);
        }
        // No further callback within 1 s means 31's reply, though the server sent it, was not
        // passed on.
        assertNull(results.poll(1, TimeUnit.SECONDS));
        // /slow/33 never reached the server, so the cancel removed it from the queue.
        assertEquals(Arrays.asList("/slow/31", "/slow/32", "/slow/34"), arrived);
    }

    @Test
    public void aRequestPastTheWatchdogEndsInState1_theQueuedOfItsIdStillRun() throws Exception {
        CountDownLatch arrived = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        server.createContext("/stuck", exchange -> {
            arrived.countDown();
            try {
                release.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        request("/found", 40); // the manager's looper is up
        int port = server.getAddress().getPort();
        // Two tasks share id 41; the first blocks in the /stuck handler and the second waits
        // behind it.
        assertTrue(manager.submit(manager.obtainTask("http://127.0.0.1/stuck", port, 41, 0, listener)));
        assertTrue(manager.submit(manager.obtainTask("http://127.0.0.1/found", port, 41, 0, listener)));
        // The clock is advanced only once the stuck request is at the server, so the watchdog is
        // timing a task that is actually in progress.
        assertTrue(arrived.await(20, TimeUnit.SECONDS));
        // idleFor moves Robolectric's main-looper clock, so the 61 s pass without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61)); // the 60 s watchdog fires
        Object[] late = results.poll(20, TimeUnit.SECONDS);
        assertEquals(41, late[1]);
        assertEquals(1, late[2]);
        // released only once the timeout's handling has dropped the current task, so the stuck
        // request's own answer finds none and is not passed on
        for (int i = 0; i < 400 && manager.currentTask != null; i++) {
            Thread.sleep(50);
        }
        assertNull(manager.currentTask);
        release.countDown();
        Object[] next = results.poll(20, TimeUnit.SECONDS);
        // "q=null" comes from the queued id-41 /found task, which has no parameters, so the
        // timeout did not drop it.
        assertEquals("q=null", new String((byte[]) next[0], StandardCharsets.UTF_8));
        assertEquals(0, next[2]);
    }

    @Test
    public void aSocketTaskPassesOnWhatArrives() throws Exception {
        // The peer binds loopback on a free port with a backlog of 1.
        try (ServerSocket peer = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            // This request is built with the constructor and a bare host instead of through
            // obtainTask; the test expects it to pass on raw bytes from the socket.
            assertTrue(manager.submit(new NetworkRequest("127.0.0.1", peer.getLocalPort(), 51, 3, 0, listener)));
            try (Socket socket = peer.accept()) {
                socket.getOutputStream().write("hi".getBytes(StandardCharsets.UTF_8));
                Object[] r;
                do {
                    r = results.poll(20, TimeUnit.SECONDS);
                } while (r != null && r[0] == null); // the send's own result carries no data
                assertEquals("hi", new String((byte[]) r[0], StandardCharsets.UTF_8));
                assertEquals(51, r[1]);
            }
        }
    }

    @Test
    public void logsNameTheirCaller() throws Exception {
        request("/found", 71);
        // ShadowLog keeps what went through android.util.Log, so the test looks for a
        // TaskDispatcher entry whose message names submitTask.
        assertTrue(ShadowLog.getLogsForTag("TaskDispatcher").stream().anyMatch(l -> l.msg.contains("submitTask")));
    }

    @Test
    public void aKeyOfAnEmptyListIsNotFound() {
        // An empty KeyValueList gives null for any key rather than throwing.
        assertNull(new KeyValueList().findByKey("md"));
    }
}
