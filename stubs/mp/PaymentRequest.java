/*
 * Stand-in for the Fortumo SDK's PaymentRequest (the SDK is not served): what FortumoPayActivity
 * builds, with the builder members it calls.
 */
package mp;

public class PaymentRequest {
    public String serviceId;
    public String appSecret;
    public String displayString;
    public String productName;
    public int icon;

    public static class PaymentRequestBuilder {
        private final PaymentRequest request = new PaymentRequest();

        public void setService(String serviceId, String appSecret) {
            request.serviceId = serviceId;
            request.appSecret = appSecret;
        }

        public void setDisplayString(String displayString) {
            request.displayString = displayString;
        }

        public void setProductName(String productName) {
            request.productName = productName;
        }

        public void setIcon(int icon) {
            request.icon = icon;
        }

        public PaymentRequest build() {
            return request;
        }
    }
}
