package com.evsaro.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Requests go through TaskManager's queue to a local server and come back to the DataListener. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TaskManagerTest {
    private HttpServer server;
    private TaskManager manager;
    private final BlockingQueue<Object[]> results = new LinkedBlockingQueue<>();
    private final DataListener listener = (data, id, state) -> results.add(new Object[] {data, id, state});

    @Before
    public void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = ("q=" + exchange.getRequestURI().getQuery()).getBytes(StandardCharsets.UTF_8);
            boolean found = exchange.getRequestURI().getPath().equals("/found");
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            if (found) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        manager = new TaskManager();
    }

    @After
    public void stop() {
        manager.shutdown();
        server.stop(0);
    }

    private Object[] request(String path, int id) throws Exception {
        NetworkRequest request = manager.obtainTask("http://127.0.0.1" + path, server.getAddress().getPort(), id, 0, listener);
        request.addParam("md", "7");
        assertTrue(manager.submit(request));
        Object[] result = results.poll(20, TimeUnit.SECONDS);
        assertTrue("no result for " + path, result != null);
        return result;
    }

    @Test
    public void bodyArrivesWithItsIdAndState0_404AsState3() throws Exception {
        Object[] ok = request("/found", 11);
        assertEquals("q=md=7", new String((byte[]) ok[0], StandardCharsets.UTF_8));
        assertEquals(11, ok[1]);
        assertEquals(0, ok[2]);

        Object[] missing = request("/missing", 12);
        assertNull(missing[0]);
        assertEquals(12, missing[1]);
        assertEquals(3, missing[2]);
    }
}
