package com.lanveria.payment.util;

import android.content.Context;
import android.util.Log;

/**
 * Constructing either version installs this instance as the process-wide default handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler{
    private Context context;
    /** The handler that was the default before this one; each crash is passed on to it. */
    private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
    /**
     * 设为默认的未捕获异常处理器，记录后交给原来的处理器
     */
    public CrashHandler(){
        // Field initializers run before this body, so previous holds the earlier default and not
        // this handler; a second instance would pass its crashes on to the first.
        Thread.setDefaultUncaughtExceptionHandler(this);
    }
    public CrashHandler(Context context) {
        this.context = context;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }
    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // The message is logged, then the crash goes to the previous default handler.
        String msg = "";
        // A null throwable logs an empty message.
        if(throwable!=null)
            msg = throwable.getLocalizedMessage() + " - " + throwable.getMessage() + " - " + Log.getStackTraceString(throwable);
        Log.e("CrashHandler", msg);
        // With no earlier default handler, handling ends here after the log line.
        if (previous != null) previous.uncaughtException(thread, throwable);
    }
}
