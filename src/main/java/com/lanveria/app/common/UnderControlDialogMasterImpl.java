/*
 * Tracks registered dialogs in a set guarded by one lock and dismisses them on request. Only
 * registered dialogs that are AlertDialog instances are dismissed; others are just dropped from
 * the set. Because removal must succeed before dismiss is called, dismissing the same dialog twice
 * dismisses it only once.
 */
package com.lanveria.app.common;

import android.app.AlertDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * 实现进度条对话框维护的控制类
 */
public class UnderControlDialogMasterImpl implements IUnderControlDialogMaster {

    //线程互斥变量
    private Object mLock = new Object();
    /**
     * Being a set, registering the same dialog twice keeps one entry.
     */
    private Set<IUnderControlDialog> mDialogSets = new HashSet<IUnderControlDialog>();
    @Override
    public void addUnderControlDialog(IUnderControlDialog dlg) {
        if (dlg != null) {
            synchronized (mLock) {
                mDialogSets.add(dlg);
            }
        }
    }

    @Override
    public void dismissUnderControlDialog(IUnderControlDialog dlg) {
       if (dlg != null) {
           synchronized (mLock) {
               boolean result = mDialogSets.remove(dlg);
               if (result && dlg instanceof AlertDialog) {
                   ((AlertDialog)dlg).dismiss();
               }
           }
       }
    }

    @Override
    public void dismissAllUnderControlDialogs() {
        synchronized (mLock) {
            // iterate over a copy so removing from the set does not break the loop
            for (IUnderControlDialog dlg : new ArrayList<IUnderControlDialog>(mDialogSets)) {
                // The copy holds exactly the set's members under the lock, so this remove succeeds
                // for each element.
                boolean result = mDialogSets.remove(dlg);
                if (result && dlg instanceof AlertDialog) {
                    ((AlertDialog)dlg).dismiss();
                }
            }
            mDialogSets.clear();
        }
    }

}
