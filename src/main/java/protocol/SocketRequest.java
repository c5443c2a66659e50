package protocol;

// What the client sends to the game server, as JSON: its type and the data of its kind
public abstract class SocketRequest {
    /**
     * Set once by each subclass's constructor, as "event" or "consume".
     */
    public String type;

    protected SocketRequest(String type) {
        this.type = type;
    }
}
