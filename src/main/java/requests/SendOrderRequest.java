/*
 * Socket request of type order. Gson writes data before type, and the tests' filter for a trailing
 * type relies on that order.
 */
package requests;

import protocol.SocketRequest;

public class SendOrderRequest extends SocketRequest {
    public Data data = new Data();

    public SendOrderRequest() {
        super("order");
    }

    public static class Data {
        public String orderJson;
        public String signature;
        public String packageName;
    }
}
