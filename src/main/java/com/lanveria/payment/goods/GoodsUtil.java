/*
 * Fetches the goods list for one pay mode and turns it into Goods objects. getGoodsList shows a
 * progress dialog and builds the URL from sid and appid in BConstant's basic info map. An
 * AsyncTask then downloads a JSON array on a worker thread. It drops products whose first_pay flag
 * does not match the user's first-purchase state, copies the rest into Goods, and hands the list
 * to the callback on the UI thread.
 */
package com.lanveria.payment.goods;

import android.content.Context;
import android.os.AsyncTask;

import com.lanveria.payment.R;
import com.lanveria.payment.util.BConstant;
import com.lanveria.payment.util.BDebug;
import com.lanveria.payment.util.BProgressDialogUtil;
import com.lanveria.payment.util.Callback;
import com.lanveria.payment.util.HttpUtil;
import com.lanveria.payment.util.IOUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodsUtil {
    private static final String tag = GoodsUtil.class.getSimpleName();
    public static final String KEY_LANVERIA_COIN = "pcoins";
    public static final String KEY_GAME_COIN = "pchips";

    // 保存一些商品信息的key在转移到商品map中的时候换成一个指定的key，key为商品对象中信息的key
    static HashMap<String, String> keyTransfer = new HashMap<String, String>();

    static {
        // Renames are applied when server fields are copied into a product's parameterMap, e.g. id
        // becomes productId; the lookup is case-sensitive, so a field named ID keeps its name.
        keyTransfer.put("pamount", "amt");
        keyTransfer.put("getname", "desc");
        keyTransfer.put("id", "productId");
    }

    public static void getGoodsList(final Context context, String pmode,
            final Callback<List<Goods>> callback) {
        // 加入加载指示器
        BProgressDialogUtil.showDialog(context,
                context.getString(R.string.msg_loading_goods));

        HashMap<String, String> parameterMap = BConstant.getBasicInfoMap();
        String sid = parameterMap.get("sid");
        String appid = parameterMap.get("appid");
        String url = BConstant.getGoodsApiUrl(sid, appid, pmode);
        BDebug.d(tag, "goods url: " + url);
        new AsyncTask<String, Integer, List<Goods>>() {
            @Override
            protected List<Goods> doInBackground(String... params) {
                List<Goods> goodsList = new ArrayList<Goods>();
                InputStream is = null;
                try {
                    is = HttpUtil.get(params[0]);
                    String responseStr = IOUtils.parseIsToString(is);
                    BDebug.i("product", "商品: " + responseStr);
                    JSONArray jsonArray = new JSONArray(responseStr);

                    // 是否展示首冲
                    boolean canShowFirstPay = false;
                    // The user counts as first-purchase only when the basic info map holds
                    // isFirstPay equal to "1", ignoring case; a missing or any other value leaves
                    // this false.
                    if (BConstant.getBasicInfoMap().containsKey(
                            "isFirstPay")
                            && Goods.GOOD_FIRST_PAY_SHOW.equalsIgnoreCase(BConstant
                                    .getBasicInfoMap().get("isFirstPay"))) {
                        canShowFirstPay = true;
                    }

                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        Goods goods = new Goods();
                        boolean addFlag = true;
                        HashMap<String, String> data = new HashMap<String, String>();
                        JSONObject jo = jsonArray.getJSONObject(i);
                        Iterator<String> keys = jo.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            String value = jo.optString(key);
                            // 特殊属性处理，对于不应该展示的商品不添加
                            if ((canShowFirstPay
                                    && key.equalsIgnoreCase(Goods.GOOD_FIRST_PAY_KEY) && Goods.GOOD_FIRST_PAY_HIDE
                                        .equalsIgnoreCase(value))
                                    || (!canShowFirstPay
                                            && key.equalsIgnoreCase(Goods.GOOD_FIRST_PAY_KEY) && Goods.GOOD_FIRST_PAY_SHOW
                                                .equalsIgnoreCase(value))) {
                                // Example: with canShowFirstPay true, a product with first_pay
                                // "-1" is skipped; with it false, one with first_pay "1" is
                                // skipped; any other first_pay value, or none, keeps the product.
                                // The break abandons the half-filled data map.
                                addFlag = false;
                                break;
                            }
                            String transferKey = keyTransfer.get(key);
                            if (transferKey != null) {
                                key = transferKey;
                            }
                            // Every value is stored as the string from optString, so numbers and
                            // nested objects end up in string form.
                            data.put(key, value);
                        }
                        if (addFlag) {
                            goods.setParameterMap(data);
                            goods.setBLanveriaCoins(jo.optInt(KEY_LANVERIA_COIN, 0));
                            goods.setBGameCoins(jo.optInt(KEY_GAME_COIN, 0));
                            // Price is read from the original pamount field, not the renamed amt
                            // entry; a missing or non-numeric field gives 0, as do missing coin
                            // fields.
                            goods.setBPrice(jo.optDouble("pamount",0.d));
                            goodsList.add(goods);
                        }
                    }
                } catch (Exception e) {
                    // On any failure the products parsed before it are still returned, so the
                    // callback can get a partial or empty list but never null.
                    e.printStackTrace();
                } finally {
                    IOUtils.close(is);
                    // The dialog is closed here, on the worker thread, whether parsing succeeded
                    // or not.
                    BProgressDialogUtil.closeDialog(context);
                }
                return goodsList;
            }

            @Override
            protected void onPostExecute(List<Goods> result) {
                callback.onCallback(result);
            }
        }.execute(url);
    }
}
