/*
 * State moves from IDLE to CONNECTING in connect, then to CONNECTED or DISCONNECTED on socket
 * events. Without init, no socket event reaches it, so after a connect the state stays CONNECTING.
 */
package com.appsflyer.socket;

import app.events.EventBus;
import app.events.EventListener;
import app.events.EventType;

// The state of the socket session, which it follows from SocketClient's events and publishes as CONNECTION_STATE
public class ConnectionManager implements EventListener {
    public enum ConnectionState { IDLE, CONNECTING, DISCONNECTED, CONNECTED }

    private static ConnectionManager instance;

    private ConnectionState state = ConnectionState.IDLE;

    public static ConnectionManager getInstance() {
        if (instance == null) {
            instance = new ConnectionManager();
        }
        return instance;
    }

    public void init() {
        EventBus.getInstance().subscribe(this, EventType.SOCKET_OPEN);
        EventBus.getInstance().subscribe(this, EventType.SOCKET_CLOSED);
        EventBus.getInstance().subscribe(this, EventType.SOCKET_FAILURE);
    }

    public void connect() {
        // Only a connect already in progress is skipped; from CONNECTED or DISCONNECTED it
        // connects again.
        if (state == ConnectionState.CONNECTING) {
            return;
        }
        // Set before SocketClient.connect, so a connect reached again during that call returns at
        // the guard.
        setState(ConnectionState.CONNECTING);
        SocketClient.getInstance().connect();
    }

    public boolean isConnected() {
        return state == ConnectionState.CONNECTED;
    }

    public ConnectionState getState() {
        return state;
    }

    // A connection has been asked for and is not up
    public boolean hasPendingChange() {
        // False for IDLE and CONNECTED.
        return state == ConnectionState.CONNECTING || state == ConnectionState.DISCONNECTED;
    }

    @Override
    public void onEvent(EventType eventType, Object data) {
        // SOCKET_OPEN gives CONNECTED; SOCKET_CLOSED and SOCKET_FAILURE both give DISCONNECTED.
        setState(eventType == EventType.SOCKET_OPEN ? ConnectionState.CONNECTED : ConnectionState.DISCONNECTED);
    }

    private void setState(ConnectionState newState) {
        // Repeats are not published, so two SOCKET_CLOSED events in a row yield one
        // CONNECTION_STATE.
        if (state == newState) {
            return;
        }
        state = newState;
        EventBus.getInstance().publish(EventType.CONNECTION_STATE, newState);
    }
}
