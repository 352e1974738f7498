package com.lanveria.app.common;

/**
 * Work for ThreadTask: onThreadRun in the background, then onAfterUIRun on the UI thread, or
 * onUIBackPressed when the user cancels the progress dialog.
 */
public abstract class OnThreadTask {
    /**
     * The tip text shown on the progress dialog while onThreadRun works.
     */
    public String tips;
    public LanveriaProgressDialog progressDialog;
    public boolean backPressed = false;

    public abstract void onThreadRun();

    public abstract void onAfterUIRun();

    public abstract void onUIBackPressed();
}
