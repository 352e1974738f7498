/*
 * Starts an OnThreadTask through a new SyncTaskSimpleWrap and keeps the latest wrapper in a static
 * field, so end can dismiss its dialog and cancel it.
 */
package com.lanveria.app.common;

public final class ThreadTask {

    static SyncTaskSimpleWrap mTaskSimpleWrap = null;
    
    public static void start(IUnderControlDialogMaster master, String tips, boolean enableAbort, OnThreadTask ott) {
        ott.tips = tips;
        ott.progressDialog = null;
        mTaskSimpleWrap = new SyncTaskSimpleWrap(master, ott, enableAbort);
        mTaskSimpleWrap.execute();
    }
    
    public static void end() {
        if (mTaskSimpleWrap != null && !mTaskSimpleWrap.isCancelled()) {
            mTaskSimpleWrap.dismissDialog();
            // A cancelled AsyncTask does not get onPostExecute, so onAfterUIRun is not called.
            mTaskSimpleWrap.cancel(false);
        }
    }
}
