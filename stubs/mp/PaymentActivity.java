/*
 * Stand-in for the Fortumo SDK's PaymentActivity (the SDK and its carrier billing are not served):
 * makePayment answers at once with a failed payment status broadcast (billing_status 3, neither
 * billed 2 nor pending 1), sent with the permission given to MpUtils.enablePaymentBroadcast.
 */
package mp;

import android.app.Activity;
import android.content.Intent;

public class PaymentActivity extends Activity {
    public static final int STATUS_FAILED = 3;

    protected void makePayment(PaymentRequest request) {
        Intent status = new Intent(MpUtils.ACTION_PAYMENT_STATUS);
        status.setPackage(getPackageName());
        status.putExtra("billing_status", STATUS_FAILED);
        status.putExtra("product_name", request.productName);
        sendBroadcast(status, MpUtils.broadcastPermission);
    }
}
