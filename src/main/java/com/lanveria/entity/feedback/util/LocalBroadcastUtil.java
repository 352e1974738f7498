/*
 * Wraps one shared LocalBroadcastManager in static helpers for registering, unregistering and
 * sending in-process broadcasts, with shortcuts for the feedback update action. The manager is
 * created lazily by the first register call. Until then unregisterReceiver and sendBroadcast do
 * nothing, so a send made before any registration is dropped silently.
 */
package com.lanveria.entity.feedback.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

public class LocalBroadcastUtil {
    /**
     * Shared by all callers; it is set from whichever context first registers and reused
     * afterwards.
     */
    private static LocalBroadcastManager mManager = null;
    private static final String TAG = LocalBroadcastUtil.class.getSimpleName();

    /**
     * registerFeedbackUpdateReceiver listens for this action and sendFeedbackUpdateBroadcast sends
     * it, so both sides depend on this one value.
     */
    public static final String LOCAL_FEEDBACK_BROADCAST_ACTION_UPDATE = "com.lanveria.feedback.UPDATE";

    /**
     * 注册广播接收器
     * @param context Activity Context
     * @param receiver 广播接收器
     * @param intentFilter 意图过滤器
     */
    public static void registerReceiver(Context context, BroadcastReceiver receiver,
            IntentFilter intentFilter) {
        if (mManager == null) {
            mManager = LocalBroadcastManager.getInstance(context);
        }
        mManager.registerReceiver(receiver, intentFilter);
    }

    /**
     * 注册意见反馈刷新广播接收器
     * @param context Activity Context
     * @param receiver 广播接收器
     */
    public static void registerFeedbackUpdateReceiver(Context context,BroadcastReceiver receiver) {
        if (mManager == null) {
            mManager = LocalBroadcastManager.getInstance(context);
        }
        IntentFilter filter = new IntentFilter();
        // The filter matches only the feedback update action, so this receiver ignores other local
        // broadcasts.
        filter.addAction(LocalBroadcastUtil.LOCAL_FEEDBACK_BROADCAST_ACTION_UPDATE);
        mManager.registerReceiver(receiver, filter);
    }
    
    /**
     * 注销广播接收器
     * @param receiver 广播接收器
     */
    public static void unregisterReceiver(BroadcastReceiver receiver) {
        if (mManager != null) {
            mManager.unregisterReceiver(receiver);
        }
    }
    
    /**
     * 发送广播
     * @param intent 广播标识
     */
    public static void sendBroadcast(Intent intent) {
        if (mManager != null) {
            mManager.sendBroadcast(intent);
        }
    }
    
    /**
     * 发送广播,标识为意见反馈更新广播
     */
    public static void sendFeedbackUpdateBroadcast(){
        Intent intent = new Intent(LocalBroadcastUtil.LOCAL_FEEDBACK_BROADCAST_ACTION_UPDATE);
        // Goes through sendBroadcast, so nothing is delivered while the manager is still null
        // because no receiver has registered yet.
        sendBroadcast(intent);
    }
    
}
