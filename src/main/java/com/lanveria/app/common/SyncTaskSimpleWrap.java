/*
 * Runs an OnThreadTask as an AsyncTask and can show a progress dialog, registered with the master,
 * while the background work runs. onPreExecute shows the dialog on the UI thread when tips are
 * non-empty, doInBackground calls onThreadRun, and onPostExecute dismisses the dialog and calls
 * onAfterUIRun. The three steps share state through the OnThreadTask fields tips, progressDialog
 * and backPressed. When abort is enabled, cancelling the dialog sets backPressed and calls
 * onUIBackPressed, and onPostExecute then skips onAfterUIRun.
 */
package com.lanveria.app.common;

import android.app.Activity;
import android.os.AsyncTask;

/**
 * 同步更新数据的AsyncTask包装类</br>
 */
public final class SyncTaskSimpleWrap extends AsyncTask<Void, Void, Void> {

    private IUnderControlDialogMaster mMaster;
    private OnThreadTask thread;
    private boolean enableAbort;
    /**
     * 
     * @param master 前置属性上下文
     * @param thread 执行后台任务的对象
     * @param enableAbort 是否能够中断进度条(例如返回键响应)
     */
    public SyncTaskSimpleWrap(IUnderControlDialogMaster master, OnThreadTask thread, boolean enableAbort) {
        // This also rejects null, since instanceof is false for null; later code casts mMaster to
        // Activity and relies on this check.
        if (!(master instanceof Activity)) {
            throw new IllegalArgumentException("the first Argument was not an activity!");
        }
        this.mMaster = master;
        this.thread = thread;
        this.enableAbort = enableAbort;
    }

    @Override
    protected void onPreExecute() {
        // With no tips, no dialog is shown and progressDialog stays null as ThreadTask.start set
        // it.
        if (thread.tips != null && thread.tips.length() > 0) {
            if (mMaster != null && !((Activity)mMaster).isFinishing()) {
                //do the pre work on the UI Thread
                thread.progressDialog = LanveriaProgressDialog.show((Activity)mMaster, thread.tips);
                mMaster.addUnderControlDialog(thread.progressDialog);
                if (enableAbort) {
                    thread.progressDialog.setOnCancelListener(new LanveriaProgressDialog.onCancelListener() {

                        @Override
                        public void onCancel() {
                            if (thread.progressDialog != null) {
                                mMaster.dismissUnderControlDialog(thread.progressDialog);
                                thread.progressDialog = null;
                            }
                            // Read by onPostExecute, which still runs when the background work
                            // ends, so that onAfterUIRun is skipped after a cancel.
                            thread.backPressed = true;
                            thread.onUIBackPressed();
                        }
                        
                    });
                }
            }
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Exceptions from onThreadRun are caught here, so onPostExecute still runs and calls
        // onAfterUIRun.
        try {
          //do the work on the sub-thread in background
            thread.onThreadRun();
        } catch (Exception e) {}
        return null;
    }

    @Override
    protected void onPostExecute(Void val) {
        if (thread.backPressed) {
            thread.progressDialog = null;   
        } else {
            if (thread.progressDialog != null) {
                // If the activity is finishing, the dialog stays registered and the field keeps
                // its value, yet onAfterUIRun below still runs.
                if (mMaster != null && !((Activity)mMaster).isFinishing()) {
                    mMaster.dismissUnderControlDialog(thread.progressDialog);
                    thread.progressDialog = null;
                }
            }
            thread.onAfterUIRun(); //do the something on the UI thread after background
        }
    }
    
    /**
     * Called by ThreadTask.end; it unregisters the dialog but leaves thread.progressDialog set.
     */
    public void dismissDialog() {
        if (thread != null && thread.progressDialog != null) {
            mMaster.dismissUnderControlDialog(thread.progressDialog);
        }
    }
}
