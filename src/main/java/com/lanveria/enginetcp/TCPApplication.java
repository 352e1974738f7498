package com.lanveria.enginetcp;

import android.app.Application;

public class TCPApplication extends Application {
    /**
     * Set in onCreate; null until the application has been created.
     */
    private static TCPApplication instance;

    public static TCPApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
