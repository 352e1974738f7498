/*
 * Base AsyncTask for order-creation work that produces a result of type T. It shows a loading
 * dialog before the background step. On completion it closes the dialog and hands the result to
 * the LanveriaOrderCreateCallback. The parameter-name constants are the keys subclasses read from
 * the product map.
 */
package com.lanveria.payment.pay.common;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lanveria.payment.pay.interfaces.LanveriaOrderCreateCallback;
import com.lanveria.payment.util.BConstant;
import com.lanveria.payment.util.BProgressDialogUtil;

import java.util.HashMap;

/** 等到生成订单之后处理工作的基类 **/
public class CreateOrderTask<T> extends AsyncTask<HashMap<String, String>, Integer, T> {
    public static final String TAG = CreateOrderTask.class.getSimpleName();
    protected static final String PARAM_SITE_USER_ID = "sitemid";
    protected static final String PARAM_SUM = "amt";
    protected static final String PARAM_PRODUCT_TYPE = "ptype";
    protected static final String PARAM_SID = "sid";
    protected static final String PARAM_PAY_TYPE = "pmode";
    protected static final String PARAM_APP_ID = "appid";
    protected static final String PARAM_PRODUCT_ID = "id";
    protected Context mContext;
    protected LanveriaOrderCreateCallback<T> mOrderCallback;

    public CreateOrderTask(Context context, LanveriaOrderCreateCallback<T> orderCallback) {
        this.mContext = context;
        this.mOrderCallback = orderCallback;
    }

    @Override
    protected T doInBackground(HashMap<String, String>... params) {
        // Subclasses must override this; left as is, the task always ends with a null result, the
        // failure toast and a null callback.
        return null;
    }

    @Override
    protected void onPreExecute() {
        // 加入加载指示器
        BProgressDialogUtil.showDialog(mContext, BConstant.getLoadingAlert(mContext, "loadalert"));
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(T result) {

        // 删除加载指示器
        BProgressDialogUtil.closeDialog(mContext);
        // 判断请求是否已经取消
        if (!isCancelled()) {
            if (result == null) {
                Toast.makeText(mContext, BConstant.LOADING_FAIL, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
            // The order callback is skipped when the task was cancelled, and otherwise receives
            // the result even when it is null.
            if (mOrderCallback != null) 
                mOrderCallback.onCallback(result);
        }

    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

}
