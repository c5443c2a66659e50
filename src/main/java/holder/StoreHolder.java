/*
 * Once init has subscribed it, listens for MESSAGE events. When a message of type storeState
 * arrives, it replaces the whole store state and then publishes SYNC with no data.
 */
package holder;

import com.appsflyer.GameSdk;

import app.events.EventBus;
import app.events.EventListener;
import app.events.EventType;
import model.StoreState;
import protocol.ServerMessage;

// The store state that the game server last sent
public class StoreHolder implements EventListener {
    public static final String MESSAGE_TYPE = "storeState";

    private static StoreHolder instance;

    public StoreState storeState = new StoreState();

    public static StoreHolder getInstance() {
        if (instance == null) {
            instance = new StoreHolder();
        }
        return instance;
    }

    public void init() {
        EventBus.getInstance().subscribe(this, EventType.MESSAGE);
    }

    @Override
    public void onEvent(EventType eventType, Object data) {
        // The data of every MESSAGE event must be a ServerMessage, or the cast throws.
        ServerMessage message = (ServerMessage) data;
        // Calling equals on the constant keeps a null type from throwing.
        if (MESSAGE_TYPE.equals(message.type)) {
            storeState = GameSdk.getGson().fromJson(message.payload, StoreState.class);
            EventBus.getInstance().publish(EventType.SYNC, null);
        }
    }
}
