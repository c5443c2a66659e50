/*
 * Routes events by EventType to subscribed listeners through one lazily created shared bus.
 * subscribe and the lookup in publish share the bus's lock, but listeners run outside it,
 * synchronously on the publisher's thread, in the order they subscribed.
 */
package app.events;

import java.util.EnumMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class EventBus {
    private static EventBus instance;

    private final Map<EventType, Set<EventListener>> listeners = new EnumMap<>(EventType.class);

    public static synchronized EventBus getInstance() {
        if (instance == null) {
            instance = new EventBus();
        }
        return instance;
    }

    public synchronized void subscribe(EventListener listener, EventType type) {
        Set<EventListener> set = listeners.get(type);
        if (set == null) {
            // A copy-on-write set ignores a second subscribe of the same listener, and lets
            // publish iterate a snapshot while others subscribe.
            set = new CopyOnWriteArraySet<>();
            listeners.put(type, set);
        }
        set.add(listener);
    }

    public void publish(EventType type, Object data) {
        Set<EventListener> set;
        synchronized (this) {
            set = listeners.get(type);
        }
        if (set == null) {
            return;
        }
        for (EventListener listener : set) {
            listener.onEvent(type, data);
        }
    }
}
