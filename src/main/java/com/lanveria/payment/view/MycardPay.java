/*
 * Inflates a MyCard top-up panel with card number and password fields and a submit button, and
 * renders the price tiers once goods arrive through onCallback. The constructor inflates the
 * layout, then init looks up the views, attaches the listeners and styles the customer-service
 * notice, so the views exist before any goods callback. onCallback keeps both the raw goods and a
 * copy filtered by coin type, and setFilter refilters that stored list. Submitting sends the first
 * filtered good's parameters plus the card credentials to payDirectly with this object as
 * callback. Pay results re-enable the button, then go on to the callback given at construction.
 */
package com.lanveria.payment.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanveria.payment.R;
import com.lanveria.payment.goods.Goods;
import com.lanveria.payment.model.PayModelEnum;
import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.pay.interfaces.ByPayCallback;
import com.lanveria.payment.util.LanveriaPayUtil;
import com.lanveria.payment.util.Callback;

import java.util.HashMap;
import java.util.List;

public class MycardPay implements Callback<List<Goods>>, ByPayCallback {

    /**
     * Root of the inflated layout; every findViewById in this class searches inside it.
     */
    protected View content;

    private Activity mContext;

    private EditText card_number;

    private EditText card_password;

    private Button chuzhiButton;

    private ByPayCallback mLanveriaPayResultCallback;

    private List<Goods> goodsList;

    private List<Goods> filteredGoods;

    private TextView productTv1, productTv2;


    /**
     * Chooses both the goods filter and whether setDesc reads "pchips" or "pcoins"; the
     * constructor overwrites this default.
     */
    private int curCoinType = ShoppingViewInterface.TYPE_GAME_COIN;

    /**
     * Inflating with a null parent and attachToRoot false leaves the view detached until a
     * container such as the shopping view adds it.
     */
    public MycardPay(Activity context, int contentViewId, ByPayCallback callBack, int coinType) {
        content = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(contentViewId, null, false);
        this.mContext = context;
        this.mLanveriaPayResultCallback = callBack;
        this.curCoinType = coinType;
        // init runs last because addHref needs mContext to read string resources.
        init();
    }

    /**
     * Falls back to an empty View so callers never receive null.
     */
    public View getContentView() {
        if (content == null) {
            content = new View(mContext);
        }
        return content;
    }

    public void initUI() {
        card_number = (EditText) content.findViewById(R.id.card_number);
        card_password = (EditText) content.findViewById(R.id.card_password);
        chuzhiButton = (Button) content.findViewById(R.id.chuzhibutton);
        productTv1 = (TextView) content.findViewById(R.id.text1);
        productTv2 = (TextView) content.findViewById(R.id.text2);
    }

    public void setListener() {
        card_number.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) mContext
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // This is a toggle, so tapping the field while the keyboard is showing hides it
                // again.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

            }
        });
        chuzhiButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String num = card_number.getText().toString();
                String pwd = card_password.getText().toString();
                // Only a truly empty field is rejected; input of spaces alone passes to commit.
                if ("".equals(num)) {
                    Toast.makeText(mContext, mContext.getString(R.string.input_card_num),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if ("".equals(pwd)) {
                    Toast.makeText(mContext, mContext.getString(R.string.input_password),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // The button stays disabled until onPaySuccess or onPayFailure re-enables it, or
                // commit returns without paying because no goods are loaded yet.
                chuzhiButton.setEnabled(false);
                commit(num, pwd);
            }
        });


    }

    public void init() {
        initUI();
        setListener();
        addHref(true);
    }

    /**
     * Only the first filtered good is charged. The card fields are put after putAll, so they
     * replace any same-named keys from the good's map.
     */
    private void commit(String num, String pwd) {
        if (num == null || pwd == null) {
            return;
        }
        HashMap<String, String> mParameterMap = new HashMap<String, String>();
        if (filteredGoods != null && filteredGoods.size() > 0) {
            mParameterMap.putAll(filteredGoods.get(0).getParameterMap());
            mParameterMap.put("mycardcode", num);
            mParameterMap.put("mycardpwd", pwd);
            LanveriaPayUtil.payDirectly(mContext, mParameterMap, PayModelEnum.MY_CARD, this);

        } else {
            // No goods loaded yet, so the button disabled by the click handler is released here.
            chuzhiButton.setEnabled(true);
        }
    }

    private String error;

    /**
     * init passes true, so the styling and dial link below are always applied.
     */
    private void addHref(boolean isMarket) {
        if (isMarket) {
            ((TextView) content.findViewById(R.id.kefu)).setLinkTextColor(Color.parseColor("#4D97D8"));
            ((TextView) content.findViewById(R.id.kefuwenti)).setLinkTextColor(Color.parseColor("#4D97D8"));
            String phoneStr = mContext.getResources().getString(R.string.mycard_notice12);
            SpannableStringBuilder ss = new SpannableStringBuilder(phoneStr);
            // Colours characters 38 to 51 red; the resource string must be at least 52 characters
            // long or setSpan throws.
            ss.setSpan(new ForegroundColorSpan(0xffff0000), 38, 52, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((TextView) content.findViewById(R.id.notice1)).setText(ss);
            // ACTION_DIAL only opens the dialer with the number filled in and places no call.
            content.findViewById(R.id.notice1).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse("tel:0200000000");
                    Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                    mContext.startActivity(intent);
                    content.clearFocus();
                }
            });

        }
    }


    /**
     * Builds one HTML line per filtered good: %1$s becomes its "amt" value and %2$s its coin count
     * shortened by format.
     */
    private void setDesc() {
        // isShown is true only when productTv2 and all its ancestors are visible, which decides
        // between one column and two.
        boolean twoColumns = productTv2.isShown();
        String mBasicString;
        if (curCoinType == ShoppingViewInterface.TYPE_GAME_COIN) {
            mBasicString = "<font color='#335cf4'>&nbsp;%1$s " + "Mycard" + "</font>  <font color='#585858'>\u9ede\u6578  = </font> <font color='#ee5f33'>%2$s&nbsp; </font> <font color='#585858'>\u904a\u6232\u5e63</font><br/>";
        } else {
            mBasicString = "<font color='#335cf4'>&nbsp;%1$s " + "Mycard" + "</font>  <font color='#585858'>\u9ede\u6578  = </font> <font color='#ee5f33'>%2$s&nbsp; </font> <font color='#585858'>\u5bf6\u77f3</font><br/>";
        }
        StringBuffer text1SB = new StringBuffer();
        StringBuffer text2SB = new StringBuffer();
        // filteredGoods must be non-null here. Both callers set it from filterGoodList immediately
        // before calling setDesc.
        for (int i = 0; i < filteredGoods.size(); i++) {
            Goods mGoods = filteredGoods.get(i);
            HashMap<?, ?> goodMap = mGoods.getParameterMap();
            Object pamount = goodMap.get("amt");
            Integer pchipsD;
            if (curCoinType == ShoppingViewInterface.TYPE_GAME_COIN) {
                // Throws if the key is missing or its value is not a plain integer.
                pchipsD = Integer.valueOf(goodMap.get("pchips").toString());
            } else {
                pchipsD = Integer.valueOf(goodMap.get("pcoins").toString());
            }
            String pchips = format(pchipsD);
            String str = String.format(mBasicString, pamount,
                    pchips);

            // Alternates goods between columns: with five goods, indices 0, 2 and 4 go to the
            // first column and 1 and 3 to the second.
            if (twoColumns) {
                if (i % 2 == 0) {
                    text1SB.append(str);
                    text2SB.append("\n");
                } else {
                    text2SB.append(str);
                    text2SB.append("\n");
                }
            } else {
                text1SB.append(str);
                text2SB.append("\n");
            }
        }


        if (twoColumns) {
            productTv1.setText(Html.fromHtml(text1SB.toString()));
            productTv2.setText(Html.fromHtml(text2SB.toString()));
        } else {
            // In one-column mode productTv2 keeps whatever text it had before.
            productTv1.setText(Html.fromHtml(text1SB.toString()));
        }
    }

    // Abbreviates large numbers with a K/M/B/T suffix, rounded to two decimals.
    public String format(Integer number) {
        int exponent = 0;
        String[] suffix = new String[]{"K", "M", "B", "T"};
        // Unboxing here throws on a null number. For example, 999 gives log10 of about 2.99 and
        // exponent 2, so it is printed unchanged.
        if (number != 0) {
            // For a negative number log10 gives NaN, which the cast turns into 0, so it falls
            // through to the unabbreviated branch and is printed as is.
            exponent = (int) Math.log10(number);
        }
        // Rounds the exponent down to a multiple of 3: 1234567 gives 6 and shows as "1.23M", and
        // 999999 gives 5 then 3 and shows as "1000.0K" because rounding carries over.
        if (exponent >= 3) {
            while (exponent % 3 != 0) {
                exponent--;
            }
        }

        double notation = Math.pow(10, exponent);
        // The cast applies to Math.round's long, so the division by 100 is a double one and keeps
        // two decimals: 45678 shows as "45.68K". An exponent of 15 or
        // more would index past "T" and throw.
        return (exponent >= 3) ? new StringBuilder().append((double) Math.round((number / notation) * 100) / 100)
                .append(suffix[(exponent / 3) - 1]).toString() : new StringBuilder().append(number)
                .toString();
    }

    @Override
    public void onCallback(List<Goods> param) {
        // The unfiltered list is kept so that setFilter can later filter it again for another coin
        // type.
        this.goodsList = param;
        this.filteredGoods = LanveriaPayDView.filterGoodList(goodsList, curCoinType);
        setDesc();
    }

    /**
     * Reapplying the filter needs goodsList from an earlier onCallback. The filtered list is then
     * re-rendered.
     */
    public void setFilter(int type) {
        this.curCoinType = type;
        this.filteredGoods = LanveriaPayDView.filterGoodList(goodsList, curCoinType);
        setDesc();
    }

    @Override
    public void onPaySuccess(LanveriaPayResultCodes resultCode, String message) {
        // Re-enabling is posted to the UI thread, but the forwarded callback runs at once on the
        // calling thread, so it may run before the button is enabled.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                chuzhiButton.setEnabled(true);
            }
        });
        mLanveriaPayResultCallback.onPaySuccess(resultCode, message);
    }

    @Override
    public void onPayFailure(LanveriaPayResultCodes resultCode, String message) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                chuzhiButton.setEnabled(true);
            }
        });
        mLanveriaPayResultCallback.onPayFailure(resultCode, message);
    }

    @Override
    public void onOrderCreated(String orderId, String pmode, HashMap<?, ?> paramsMap) {
        mLanveriaPayResultCallback.onOrderCreated(orderId, pmode, paramsMap);
    }


}
