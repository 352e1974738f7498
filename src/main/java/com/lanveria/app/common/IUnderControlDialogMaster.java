/*
 * Contract for an object that registers dialogs and dismisses one or all of them.
 */
package com.lanveria.app.common;

public interface IUnderControlDialogMaster {
    public void addUnderControlDialog(IUnderControlDialog dlg);
    public void dismissUnderControlDialog(IUnderControlDialog dlg);
    public void dismissAllUnderControlDialogs();
}
