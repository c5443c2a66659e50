/*
 * Callback that EventBus invokes with the published type and its data.
 */
package app.events;

public interface EventListener {
    void onEvent(EventType eventType, Object data);
}
