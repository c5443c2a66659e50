/*
 * Checks the websocket session flow on Robolectric against a local GameServer: setUp clears the
 * singletons, points ServerConfig at the server and records every MESSAGE, NETWORK_CHANGED and
 * CONNECTION_STATE payload from the EventBus. Each CONNECTING state also stamps the uptime into
 * attempts. Each test initialises the reconnect and connection managers, publishes TRY_CONNECT,
 * then drives the main looper until the connection state, the server's received texts or the
 * recorded events show the result. The looper clock moves only when a test idles it for a span, so
 * retry delays can be checked to the millisecond.
 */
package com.appsflyer.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.TestSupport.idleUntil;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;

import com.appsflyer.ServerConfig;
import com.appsflyer.publish.ContextHolder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.events.EventBus;
import app.events.EventType;
import gameserver.GameServer;
import protocol.ServerMessage;
import requests.ConsumeRequest;
import requests.HeartbeatRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import support.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    private final GameServer server = new GameServer();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Payloads of all three event types in arrival order; tests read its first or its last entry.
     */
    private final List<Object> events = new ArrayList<>();
    /**
     * One uptime stamp per CONNECTING state; expectRetryAfter counts entries to see whether a new
     * attempt began.
     */
    private final List<Long> attempts = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Resetting first makes these subscriptions land on a fresh EventBus, so no listener or
        // state from an earlier test fires here.
        TestSupport.resetSingletons();
        ContextHolder.setAppContext(app);
        ServerConfig.baseUrls = new String[]{server.start()};
        for (EventType type : new EventType[]{EventType.MESSAGE, EventType.NETWORK_CHANGED, EventType.CONNECTION_STATE}) {
            EventBus.getInstance().subscribe((t, data) -> {
                events.add(data);
                // An identity check is enough because the state is an enum constant.
                if (data == ConnectionManager.ConnectionState.CONNECTING) attempts.add(SystemClock.uptimeMillis());
            }, type);
        }
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void start() {
        ReconnectManager.getInstance().init();
        ConnectionManager.getInstance().init();
        // Publishing TRY_CONNECT begins the first attempt; its outcome arrives later on the main
        // looper.
        EventBus.getInstance().publish(EventType.TRY_CONNECT, null);
    }

    private static ConnectionManager.ConnectionState state() {
        return ConnectionManager.getInstance().getState();
    }

    @Test
    public void connectsSendsAndReceivesUntilTheServerCloses() throws Exception {
        List<Boolean> sentBeforeUp = new ArrayList<>();
        // Runs when the socket opens, before the state reaches CONNECTED: the heartbeat is
        // accepted there but the consume request is refused, hence the expected [true, false].
        EventBus.getInstance().subscribe((t, data) -> {
            sentBeforeUp.add(SocketClient.getInstance().sendMessage(new HeartbeatRequest()));
            sentBeforeUp.add(SocketClient.getInstance().sendMessage(new ConsumeRequest()));
        }, EventType.SOCKET_OPEN);
        start();
        idleUntil(() -> state() == ConnectionManager.ConnectionState.CONNECTED);
        assertEquals(List.of(true, false), sentBeforeUp);

        ConsumeRequest request = new ConsumeRequest();
        request.data.purchaseToken = "t1";
        assertTrue(SocketClient.getInstance().sendMessage(request));
        // Entry 0 is the heartbeat sent when the socket opened, so the consume request is entry 1.
        idleUntil(() -> server.received.size() == 2);
        // The serialised request puts the data object before the type field.
        assertEquals("{\"data\":{\"purchaseToken\":\"t1\"},\"type\":\"consume\"}", server.received.get(1));

        String text = "{\"type\":\"hello\",\"payload\":\"{}\"}";
        server.send(text);
        // The server's text arrives as a ServerMessage whose payload is the inner string {} and
        // whose rawMessage is the whole text.
        idleUntil(() -> events.get(events.size() - 1) instanceof ServerMessage);
        ServerMessage message = (ServerMessage) events.get(events.size() - 1);
        assertEquals("hello", message.type);
        assertEquals("{}", message.payload);
        assertEquals(text, message.rawMessage);

        // A close started by the server must still bring the client to DISCONNECTED.
        server.closeSessions();
        idleUntil(() -> state() == ConnectionManager.ConnectionState.DISCONNECTED);
    }

    @Test
    public void reconnectsWithBackoffWhileTheServerStaysAway() throws Exception {
        start();
        idleUntil(() -> state() == ConnectionManager.ConnectionState.CONNECTED);
        server.accepting = false;
        server.closeSessions();
        // The delay doubles from 1 s and stops at 60 s: 1, 2, 4, 8, 16, 32, then 60 and 60 again.
        for (long seconds : new long[]{1, 2, 4, 8, 16, 32, 60, 60}) {
            expectRetryAfter(seconds);
        }
        server.accepting = true; // the server is back: the next try succeeds and the backoff starts over
        idleUntil(() -> state() == ConnectionManager.ConnectionState.CONNECTED);
        server.closeSessions();
        expectRetryAfter(1);
    }

    /**
     * Waits for DISCONNECTED, advances the looper clock to 1 ms short of the delay and asserts no
     * new attempt, then 1 ms more and asserts exactly one; for 4 s that is none at 3999 ms and one
     * at 4000 ms.
     */
    private void expectRetryAfter(long seconds) throws InterruptedException {
        idleUntil(() -> state() == ConnectionManager.ConnectionState.DISCONNECTED);
        int before = attempts.size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(seconds * 1000 - 1));
        assertEquals(before, attempts.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(before + 1, attempts.size());
    }

    @Test
    public void aNetworkThatComesBackStartsAConnection() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the start below must leave the state IDLE.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The receiver is created while there is no network; the test relies on it taking the
        // later broadcast.
        new NetworkChangedReceiver(app);
        start();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ConnectionManager.ConnectionState.IDLE, state());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(""));
        shadowOf(Looper.getMainLooper()).idle();
        // The first recorded event is the network-changed payload true: nothing was published
        // while the device had no network.
        assertEquals(true, events.get(0));
        idleUntil(() -> state() == ConnectionManager.ConnectionState.CONNECTED);
    }
}
