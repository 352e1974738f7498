/*
 * Stand-in for the Fortumo SDK's PaymentActivity (the SDK and its carrier billing are not served):
 * makePayment opens the SDK's payment screen (PaymentScreen below), which answers at once with a
 * failed payment status broadcast (billing_status 3, neither billed 2 nor pending 1), sent with
 * the permission given to MpUtils.enablePaymentBroadcast, and closes.
 */
package mp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {
    public static final int STATUS_FAILED = 3;

    protected void makePayment(PaymentRequest request) {
        startActivity(new Intent(this, PaymentScreen.class).putExtra("product_name", request.productName)
                .putExtra("service_id", request.serviceId));
    }

    /** The SDK's payment screen: nothing can be billed here, so the payment fails. */
    public static class PaymentScreen extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            String product = getIntent().getStringExtra("product_name");
            System.out.println("fortumo payment " + product + " service " + getIntent().getStringExtra("service_id")
                    + ": failed");
            Intent status = new Intent(MpUtils.ACTION_PAYMENT_STATUS);
            status.setPackage(getPackageName());
            status.putExtra("billing_status", STATUS_FAILED);
            status.putExtra("product_name", product);
            sendBroadcast(status, MpUtils.broadcastPermission);
            finish();
        }
    }
}
