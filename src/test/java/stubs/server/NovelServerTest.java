package stubs.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evsaro.network.NetworkRequest;
import com.evsaro.network.TaskManager;
import com.evsaro.novel.cache.ChapterInfo;
import com.evsaro.novel.cache.NovelCacheManager;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/** The app's network layer reaches the stand-in server through the JVM's proxy setting; NovelCacheManager reads its chapter list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NovelServerTest {
    private static final String[] PROXY = {"http.proxyHost", "http.proxyPort", "http.nonProxyHosts"};
    private final String[] saved = new String[PROXY.length];
    private NovelServer server;
    private TaskManager manager;

    @Before
    public void start() throws Exception {
        server = new NovelServer();
        String[] values = {"127.0.0.1", String.valueOf(server.start(0)), ""};
        for (int i = 0; i < PROXY.length; i++) {
            saved[i] = System.setProperty(PROXY[i], values[i]);
        }
        manager = new TaskManager();
    }

    @After
    public void stop() {
        manager.shutdown();
        server.stop();
        for (int i = 0; i < PROXY.length; i++) {
            if (saved[i] == null) {
                System.clearProperty(PROXY[i]);
            } else {
                System.setProperty(PROXY[i], saved[i]);
            }
        }
    }

    @Test
    public void chapterListRangeIsReadByNovelCacheManager() throws Exception {
        BlockingQueue<byte[]> bodies = new LinkedBlockingQueue<>();
        NetworkRequest request = manager.obtainTask("http://api.novel.example/novel/ChapterListServlet", 80, 4362, 0,
                (data, id, state) -> bodies.add(state == 0 && id == 4362 ? data : new byte[0]));
        request.addParam("md", "1001");
        request.addParam("begin", "1");
        request.addParam("end", "2");
        assertTrue(manager.submit(request));
        byte[] body = bodies.poll(20, TimeUnit.SECONDS);
        assertTrue("no answer", body != null && body.length > 0);

        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(new String(body, StandardCharsets.UTF_8))));
        assertEquals("5", doc.getElementsByTagName("totalNum").item(0).getFirstChild().getNodeValue());
        NodeList chapters = doc.getElementsByTagName("chapter");
        assertEquals(2, chapters.getLength());
        ChapterInfo chapter = NovelCacheManager.parseChapter((Element) chapters.item(1));
        assertEquals(2, ChapterInfo.toRequestCode(chapter.chapterId));
        assertEquals("第三章 山门", chapter.title);
        assertEquals("http://src.novel.example/book/1001/2", chapter.sourceUrl);
    }
}
