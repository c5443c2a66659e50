/*
 * The kinds of event carried by EventBus, each with its own listener set.
 */
package app.events;

public enum EventType {
    NETWORK_CHANGED,
    CONNECTION_STATE,
    TRY_CONNECT,
    NOOP,
    SOCKET_OPEN,
    SOCKET_CLOSED,
    SOCKET_FAILURE,
    MESSAGE,
    SYNC
}
