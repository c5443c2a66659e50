/*
 * Socket request of type verify, carrying an order id, package name, receipt and data signature.
 */
package requests;

import protocol.SocketRequest;

public class VerifyRequest extends SocketRequest {
    public Data data = new Data();

    public VerifyRequest() {
        super("verify");
    }

    public static class Data {
        public String orderId;
        public String packageName;
        public String receipt;
        public String dataSignature;
    }
}
