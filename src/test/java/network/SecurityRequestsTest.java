package network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.pgl.sys.ces.b_2;

import java.net.InetAddress;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import security.SecuritySdkProvider;

@RunWith(RobolectricTestRunner.class)
public class SecurityRequestsTest {
    private final MockWebServer server = new MockWebServer();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // The prefix ends in v= so the request appends its version and query parameters to it.
        http.ServerConfig.urlPrefix = server.url("/sdk?v=").toString();
        // The second call gets the first SDK back; the later request path carries appkey=key, not
        // other.
        assertSame(SecuritySdkProvider.getSdk(app, "key", 0, null), SecuritySdkProvider.getSdk(app, "other", 0, null));
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void initRequestRecordsWhetherTheAnswerHas37Bytes() throws Exception {
        // Queued answers are served in order: 37 bytes to the first request, 36 to the second.
        server.enqueue(new MockResponse().setBody("x".repeat(37)));
        server.enqueue(new MockResponse().setBody("x".repeat(36)));
        assertTrue(new InitRequest(app, "init").send());
        assertTrue(b_2.c);
        // The did parameter is b_2.c(), which reads the device's ANDROID_ID.
        assertEquals("/sdk?v=1.0&region=US&appkey=key&did=" + b_2.c(), server.takeRequest().getPath());
        assertTrue(new InitRequest(app, "init").send());
        // send still returns true for 36 bytes; only the flag depends on the length.
        assertFalse(b_2.c);
    }

    @Test
    public void queryRequestFailsOnAnAnswerOtherThan200() {
        server.enqueue(new MockResponse().setResponseCode(404).setBody("missing"));
        // A 404 answer makes send return false whatever the body.
        assertFalse(new QueryRequest(app, "query").send());
    }
}
