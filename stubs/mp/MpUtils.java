/*
 * Stand-in for the Fortumo SDK's MpUtils (the SDK is not served), with the member
 * FortumoPayActivity calls: it remembers the permission the status broadcast is sent with.
 */
package mp;

import android.content.Context;

public class MpUtils {
    /** The action of the payment status broadcast that PaymentActivity sends. */
    public static final String ACTION_PAYMENT_STATUS = "mp.PAYMENT_STATUS";

    static String broadcastPermission;

    public static void enablePaymentBroadcast(Context context, String permission) {
        broadcastPermission = permission;
    }
}
