package com.lanveria.payment.util;

import android.content.Context;
import android.util.Log;

/**
 * Constructing either version installs this instance as the process-wide default handler.
 */
public class CrashHander implements Thread.UncaughtExceptionHandler{
    private Context context;
    /**
     * 设为默认的未捕获异常处理器，系统默认的处理器将不再处理这些异常
     */
    public CrashHander(){
        Thread.setDefaultUncaughtExceptionHandler(this);
    }
    public CrashHander(Context context) {
        this.context = context;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }
    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // The message is built but not logged or rethrown, so the uncaught exception is swallowed
        // here.
        String msg = "";
        if(throwable!=null)
            msg = throwable.getLocalizedMessage() + " - " + throwable.getMessage() + " - " + Log.getStackTraceString(throwable);

    }
}
