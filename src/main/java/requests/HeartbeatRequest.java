/*
 * Socket request of type heartbeat, with no data beyond its type.
 */
package requests;

import protocol.SocketRequest;

public class HeartbeatRequest extends SocketRequest {
    public HeartbeatRequest() {
        super("heartbeat");
    }
}
