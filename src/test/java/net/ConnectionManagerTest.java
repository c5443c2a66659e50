/*
 * Checks net.ConnectionManager with a listener that records each socket reported open and counts
 * failures. The tests read the private strategy and lastStartTime fields by reflection to see
 * which strategy a start chose and to move the last start into the past. They cover keeping the
 * first socket that opens, remembering its URL in a new instance, choosing sequential or parallel
 * by the time since the last start, and reporting failure once when no URL opens.
 */
package net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.TestSupport.idleUntil;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.appsflyer.publish.ContextHolder;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import gameserver.GameServer;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class ConnectionManagerTest {
    /**
     * A URL the tests rely on never opening, to force a failed attempt.
     */
    private static final String DEAD = "ws://127.0.0.1:9/";
    private final GameServer server = new GameServer();
    private final List<SocketConnection> opened = new ArrayList<>();
    /**
     * Counted from onFailure on the main looper; compared only after idling it.
     */
    private int failures;
    private final ConnectionManager.Listener listener = new ConnectionManager.Listener() {
        @Override
        public void onSuccess(SocketConnection socket, Response r) {
            opened.add(socket);
        }

        @Override
        public void onFailure() {
            failures++;
        }
    };
    private String served;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        ContextHolder.setAppContext(RuntimeEnvironment.getApplication());
        served = server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static Field field(String name) throws Exception {
        Field field = ConnectionManager.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private Strategy strategyOf(ConnectionManager manager) throws Exception {
        return (Strategy) field("strategy").get(manager);
    }

    @Test
    public void keepsTheFirstSocketThatOpensAndRemembersItAcrossRestarts() throws Exception {
        // One URL that fails and two live ones on the same server; the server upgrades any path,
        // so both a and b can open.
        String[] urls = {DEAD, served + "a", served + "b"};
        ConnectionManager manager = ConnectionManager.getInstance();
        manager.start(urls, listener);
        assertTrue(strategyOf(manager) instanceof ParallelStrategy);
        // Exactly one session staying open shows only the first socket to open is kept.
        idleUntil(() -> !opened.isEmpty() && server.openSessions() == 1);
        SocketConnection socket = opened.get(0);
        assertEquals(SocketConnection.State.OPEN, socket.getState());
        assertTrue(socket.getUrl().startsWith(served));
        Strategy parallel = strategyOf(manager);
        idleUntil(() -> { // the other sockets are cancelled or failed
            for (Strategy.Connection c : parallel.connections) {
                if (c.socket != socket && c.socket.getState() == SocketConnection.State.CONNECTING) return false;
            }
            return true;
        });

        // Built directly rather than through getInstance; a positive score here shows the winning
        // URL's score outlives the instance that set it.
        ConnectionManager restarted = new ConnectionManager();
        assertTrue(restarted.getScore(socket.getUrl()) > 0);
        restarted.urls = urls;
        // A minimal Strategy whose start shows the order URLs are tried in: the remembered URL
        // comes first.
        Strategy strategy = new Strategy(restarted) {
            @Override
            String getName() {
                return "";
            }
        };
        strategy.start();
        assertEquals(socket.getUrl(), strategy.connections[0].url);
        // Cancelled so the socket does not stay open past the test.
        socket.cancel();
    }

    @Test
    public void startsWithinFiveMinutesAreSequentialAndLaterOnesParallel() throws Exception {
        ConnectionManager manager = ConnectionManager.getInstance();
        manager.start(new String[]{served}, listener);
        idleUntil(() -> opened.size() == 1);
        // Starting again within five minutes of the first start picks the sequential strategy;
        // DEAD fails first and then served opens.
        manager.start(new String[]{DEAD, served}, listener);
        assertTrue(strategyOf(manager) instanceof SequentialStrategy);
        idleUntil(() -> {
            // Each round moves the looper clock 1 s so the sequential strategy's wait before the
            // next URL can pass.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return opened.size() == 2;
        });
        assertEquals(served, opened.get(1).getUrl());

        // Moving the last start six minutes back makes the next start count as later than five
        // minutes, so it runs in parallel.
        field("lastStartTime").set(manager, System.currentTimeMillis() - Duration.ofMinutes(6).toMillis());
        manager.start(new String[]{served}, listener);
        assertTrue(strategyOf(manager) instanceof ParallelStrategy);
        idleUntil(() -> opened.size() == 3);
        // No start in this test ended without a socket opening.
        assertEquals(0, failures);
    }

    @Test
    public void reportsFailureOnceWhenNoUrlOpens() throws Exception {
        ConnectionManager manager = ConnectionManager.getInstance();
        manager.start(new String[]{DEAD, "ws://127.0.0.1:7/"}, listener);
        // Two URLs fail but only one failure is reported for the start.
        idleUntil(() -> failures == 1);
        manager.start(new String[]{DEAD, "ws://127.0.0.1:7/"}, listener);
        assertTrue(strategyOf(manager) instanceof SequentialStrategy);
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return failures == 2;
        });
        // Five more seconds of looper time, real time for OkHttp's threads, then one more idle:
        // any late second report for either start would show up here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, failures);
        assertSame(0, opened.size());
    }
}
