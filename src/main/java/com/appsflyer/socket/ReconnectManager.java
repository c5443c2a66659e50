/*
 * Drives socket reconnection from event-bus notifications about network changes, connection state,
 * connect requests and no-op events. Retries use exponential backoff on a main-thread Handler, and
 * a separate delayed reset can block every retry and connect until its delay expires. init must
 * run after the application context is set, because it reads network state from ContextHolder.
 */
package com.appsflyer.socket;

import android.os.Handler;
import android.os.Looper;

import billing.EnvironmentChecker;
import com.appsflyer.AppsFlyerCore;
import com.appsflyer.publish.ContextHolder;
import com.appsflyer.events.Events;
import app.events.EventBus;
import app.events.EventListener;
import app.events.EventType;
import util.AppInfoUtils;

public class ReconnectManager implements EventListener {
    private static ReconnectManager instance;

    /**
     * Non-zero while a delayed reset is pending; isDelayed reads it to suppress scheduling and
     * connecting.
     */
    private int retryDelay;
    private boolean networkAvailable;
    private int lastNetworkType;

    /**
     * Bound to the main looper, so both runnables run on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean retryScheduled = false;
    private int attemptCount = 0;
    private int backoffSeconds = 1;


    public static ReconnectManager getInstance() {
        if (instance == null) {
            instance = new ReconnectManager();
        }

        return instance;
    }

    public void init() {
        EventBus.getInstance().subscribe(this, EventType.NETWORK_CHANGED);
        EventBus.getInstance().subscribe(this, EventType.CONNECTION_STATE);
        EventBus.getInstance().subscribe(this, EventType.TRY_CONNECT);
        EventBus.getInstance().subscribe(this, EventType.NOOP);

        networkAvailable = AppInfoUtils.isNetworkAvailable(ContextHolder.getAppContext());
        lastNetworkType = AppInfoUtils.getNetworkType(ContextHolder.getAppContext());

        reset();
    }

    public void reset() {
        // Cancels only the backoff retry; a pending delayed reset stays posted.
        mHandler.removeCallbacks(mRunnable);
        this.retryScheduled = false;
        this.attemptCount = 0;
        this.backoffSeconds = 1;
    }

    public void onEvent(EventType eventType, Object data) {
        switch (eventType) {
            case CONNECTION_STATE: {
                handleConnectionState((ConnectionManager.ConnectionState) data);
                break;
            }
            case NETWORK_CHANGED: {
                onNetworkChanged((Boolean) data);
                break;
            }
            case TRY_CONNECT: {
                tryConnectIfIdle();
                break;
            }
            case NOOP: {
                handleNoop();
                break;
            }
        }
    }

    private void tryConnectIfIdle() {
        if (!ConnectionManager.getInstance().isConnected()) {
            connectSocket();
        }
    }

    private void handleNoop() {
    }

    private void handleConnectionState(ConnectionManager.ConnectionState state) {
        switch (state) {
            case DISCONNECTED: {
                if (EnvironmentChecker.getInstance().isEnabled()) {
                    // Login state is reported as false only when the environment checker is
                    // enabled; the reconnect is scheduled in either case.
                    Events.onLoginStateChanged(false);
                }
                scheduleReconnect();
                break;
            }
            case CONNECTED: {
                reset();
                // Clearing the delay lifts the connect block immediately, though the delayed reset
                // runnable still fires later.
                retryDelay = 0;
                break;
            }
        }
    }

    Runnable mRunnable = new Runnable() {
        public void run() {
            connectSocket();
        }
    };

    private void scheduleReconnect() {
        if (isDelayed()) return;
        ConnectionManager.ConnectionState state = ConnectionManager.getInstance().getState();
        // No retry is scheduled while the connection is in one of these states
        switch (state) {
            case CONNECTING:
            case CONNECTED: {
                return;
            }
        }

        // Example: attempts 1 to 7 wait 1, 2, 4, 8, 16, 32, then 60 seconds (64 capped); the delay
        // stays at 60 until reset sets it back to 1.
        attemptCount++;

        // Exponential backoff, capped at 60 seconds
        if (attemptCount > 1) {
            backoffSeconds *= 2;
            if (backoffSeconds > 60) {
                backoffSeconds = 60;
            }
        }

        // Removing first ensures at most one retry is pending.
        mHandler.removeCallbacks(mRunnable);
        mHandler.postDelayed(mRunnable, backoffSeconds * 1000);
    }

    private void connectSocket() {
        // Connecting is skipped while a delay is active, sockets are disabled, or no network is
        // available; the pending retry is cancelled only when a connect actually starts.
        if (isDelayed()) return;

        if (!AppsFlyerCore.socketEnabled) {
            return;
        }

        if (!AppInfoUtils.isNetworkAvailable(ContextHolder.getAppContext())) {
            return;
        }

        mHandler.removeCallbacks(mRunnable);
        ConnectionManager.getInstance().connect();
    }

    private void onNetworkChanged(boolean available) {
        int netType = AppInfoUtils.getNetworkType(ContextHolder.getAppContext());
        if (available) {
            // Reconnects only when the network is up and either availability, network type or a
            // pending connection change differs; losing the network just records the new state.
            if (available != networkAvailable || netType != lastNetworkType ||
                    ConnectionManager.getInstance().hasPendingChange()) {
                reset();
                connectSocket();
            }
        }
        networkAvailable = available;
        // The type is read again rather than reusing netType, so it reflects the network at this
        // moment.
        lastNetworkType = AppInfoUtils.getNetworkType(ContextHolder.getAppContext());
    }

    Runnable delayedResetRunnable = new Runnable() {
        public void run() {
            retryDelay = 0;
            reset();
            connectSocket();
        }
    };

    public void scheduleReset(int delaySeconds) {
        this.retryDelay = delaySeconds;
        mHandler.removeCallbacks(delayedResetRunnable);
        // Delay is in seconds; a value of 0 posts the reset to run immediately and leaves
        // isDelayed false.
        mHandler.postDelayed(delayedResetRunnable, retryDelay * 1000);
    }

    boolean isDelayed() {
        return retryDelay != 0;
    }

    public void resumeConnection() {
        if (networkAvailable) {
            reset();
            connectSocket();
        }
    }
}
