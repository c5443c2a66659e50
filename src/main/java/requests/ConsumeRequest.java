/*
 * Socket request of type consume, naming the purchase token to consume.
 */
package requests;

import protocol.SocketRequest;

public class ConsumeRequest extends SocketRequest {
    public Data data = new Data();

    public ConsumeRequest() {
        super("consume");
    }

    public static class Data {
        public String purchaseToken;
    }
}
