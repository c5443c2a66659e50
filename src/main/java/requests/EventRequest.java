/*
 * Socket request of type event, carrying a user event's name, value and uniqueness flag.
 */
package requests;

import protocol.SocketRequest;

public class EventRequest extends SocketRequest {
    public Data data = new Data();

    public EventRequest() {
        super("event");
    }

    public static class Data {
        public String name;
        public int value;
        public boolean unique;
    }
}
