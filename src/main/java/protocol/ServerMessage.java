package protocol;

// What the game server sends: its type, and a payload that is itself JSON text
public class ServerMessage {
    /**
     * The type picks the reader, as StoreHolder reads only "storeState".
     */
    public String type;
    public String payload;
    // The text as received
    public String rawMessage;
}
