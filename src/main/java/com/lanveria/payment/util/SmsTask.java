/*
 * Sends a text message by SMS and reports back once through a callback. The constructor does all
 * the work. It registers a receiver for an action unique to this instance, then splits the message
 * into parts and sends each part with a sent-intent that broadcasts that action. The first such
 * broadcast unregisters the receiver and hands the callback a summary string of recipient and
 * message.
 */
package com.lanveria.payment.util;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;

import java.util.List;

public class SmsTask {

    private static final String                    TAG                = SmsTask.class.getName();

    private SmsManager                             mSmsManager        = SmsManager
                                                                              .getDefault();

    /**
     * The millisecond suffix gives each instance its own action, so one task's receiver does not
     * react to another task's sent broadcast. Field initializers run before the constructor body,
     * so the action is already set when the PendingIntent is built.
     */
    private final String                           SMS_SUCCESS_ACTION = "com.lanveria.unipay.sms_success."
                                                                              + System
                                                                                      .currentTimeMillis();
    private BroadcastReceiver                      receiver;

    public SmsTask(final Context context, String msg, String sendTo,
            final Callback<String> callback) {
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent(SMS_SUCCESS_ACTION), 0);
        final String callbackStr = String.format("{sendTo:%s, msg: %s}", sendTo, msg);

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // All parts share one PendingIntent, so unregistering on the first broadcast means
                // the callback runs once even for a message sent in several parts.
                context.unregisterReceiver(receiver);
                if (callback != null) callback.onCallback(callbackStr);
            }
        };
        context.registerReceiver(receiver, new IntentFilter(SMS_SUCCESS_ACTION));

        List<String> divideContents = mSmsManager.divideMessage(msg);
        for (String text : divideContents) {
            BDebug.d(TAG, "receiveNumber = " + sendTo + ", text = " + msg);
            mSmsManager.sendTextMessage(sendTo, null, text, null, pi);
        }
    }
}
