package com.lanveria.app.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinner with a tip, shown while a ThreadTask runs.
 */
public class LanveriaProgressDialog extends AlertDialog implements IUnderControlDialog {

    /**
     * This is not DialogInterface's listener; setOnCancelListener below adapts it.
     */
    public interface onCancelListener {
        void onCancel();
    }

    protected LanveriaProgressDialog(Activity activity, String tips) {
        super(activity);
        LinearLayout layout = new LinearLayout(activity);
        // These paddings are in pixels, not dp.
        layout.setPadding(24, 24, 24, 24);
        layout.addView(new ProgressBar(activity));
        TextView text = new TextView(activity);
        text.setText(tips);
        text.setPadding(24, 0, 0, 0);
        layout.addView(text);
        setView(layout);
        // The dialog cannot be cancelled by default; only setOnCancelListener turns on the back
        // key.
        setCancelable(false);
    }

    public static LanveriaProgressDialog show(Activity activity, String tips) {
        LanveriaProgressDialog dialog = new LanveriaProgressDialog(activity, tips);
        dialog.show();
        return dialog;
    }

    /** Makes the dialog cancelable by the back key; a cancel calls listener.onCancel(). */
    public void setOnCancelListener(final onCancelListener listener) {
        // Without this the back key never cancels, and the listener would never fire.
        setCancelable(true);
        // This overload takes DialogInterface's listener, so the call goes to Dialog's method and
        // does not recurse.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                listener.onCancel();
            }
        });
    }
}
