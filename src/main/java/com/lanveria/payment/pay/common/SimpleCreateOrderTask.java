/*
 * DirectlyCreateOrderTask for a pay mode given to the constructor, whose result is the server's
 * result JSON object passed back unchanged.
 */
package com.lanveria.payment.pay.common;

import android.content.Context;

import com.lanveria.payment.pay.interfaces.LanveriaOrderCreateCallback;
import com.lanveria.payment.pay.interfaces.ByPayCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleCreateOrderTask extends DirectlyCreateOrderTask<JSONObject> {
    private String pmode;

    public SimpleCreateOrderTask(Context context, LanveriaOrderCreateCallback<JSONObject> orderCallback,
            ByPayCallback payCallback, String pmode) {
        super(context, orderCallback, payCallback);
        this.pmode = pmode;
    }

    @Override
    protected String getPmode() {
        return pmode;
    }

    @Override
    protected JSONObject getResultFromJSON(String orderId, JSONObject jsonObject) throws JSONException {
        // No conversion: the order callback receives the same object whose fields were merged into
        // the pay callback data.
        return jsonObject;
    }
}
