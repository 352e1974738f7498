/*
 * Lists the available third-party pay modes in a ListView and acts on the chosen one, either by
 * loading its goods into the shopping view, paying at once, or swapping in the MyCard panel. Pay
 * modes come from BUtility's config, or from BConstant's when that is empty. Easy2Pay entries are
 * removed when the device does not support them, and this happens before the adapter is attached.
 * A list tap or the constructor goes through onClickConfirm, which highlights the row and passes
 * its pmode to onConfirm. curCoinType and curPayModelEnum are kept so that setFilter can push a
 * new coin type to the MyCard panel.
 */
package com.lanveria.payment.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanveria.payment.R;
import com.lanveria.payment.goods.Goods;
import com.lanveria.payment.goods.GoodsUtil;
import com.lanveria.payment.model.PayModel;
import com.lanveria.payment.model.PayModelEnum;
import com.lanveria.payment.paymode.easy2pay.Easy2Pay;
import com.lanveria.payment.util.BConstant;
import com.lanveria.payment.util.BUtility;
import com.lanveria.payment.util.LanveriaPayUtil;
import com.lanveria.payment.util.Callback;
import com.lanveria.payment.util.ImageLoader;
import com.lanveria.payment.util.Sha1;

import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class Thirdpayment {

    private Activity mContext;
    private LanveriaPayDView mShoppingView;

    private ListView mPayModeListView;
    private ThirdPaymentAdapter mPayModeAdapter;

    /**
     * Shared by the adapter and onClickConfirm; list positions index it directly.
     */
    private List<PayModel> modelList;

    /**
     * Created on the first MyCard selection and reused after that.
     */
    private MycardPay myCardPay;
    private WebPay webPay;

    /**
     * Changed only by setFilter; it is passed to new MyCard panels and to updateList.
     */
    private int curCoinType = ShoppingViewInterface.TYPE_GAME_COIN;

    private DynamicInflateView dynamicInflateView;

    private PayModelEnum curPayModelEnum;

    /**
     * mContext must be set before initResource, which uses it to read the config and to check
     * Easy2Pay support.
     */
    public Thirdpayment(Activity ct, LanveriaPayDView shoppingView, ListView lv) {
        this.mContext = ct;
        this.mShoppingView = shoppingView;
        this.mPayModeListView = lv;
        initResource();

        // Position 0 is selected on construction, when initResource left a pay mode to select.
        if (modelList != null && !modelList.isEmpty()) onClickConfirm(0);
    }

    private void initResource() {
        modelList = BUtility.getInitConfig(mContext);
        if (modelList == null || modelList.isEmpty()) {
            modelList = BConstant.getInitConfig(mContext);
        }
        if (modelList != null && !modelList.isEmpty()) {
            filterMethodList(modelList);
            findViews();
        }
    }

    /**
     * Walks backwards so that remove(i) shifts only entries already visited: removing index 3 of 5
     * leaves indices 0 to 2 in place. It edits the passed list itself.
     */
    private void filterMethodList(List<PayModel> mMethodsLists) {
        if (mMethodsLists != null) {
            for (int i = mMethodsLists.size() - 1; i >= 0; i--) {
                PayModel mMethods = mMethodsLists.get(i);
                PayModelEnum mPayModelEnum = PayModelEnum.getModelByPmode(mMethods.getPmode());
                // Entries whose pmode maps to no known enum are kept.
                if (mPayModelEnum != null) {
                    switch (mPayModelEnum) {
                        case EASY_2_PAY_MALAYSIA:
                        case EASY_2_PAY_THAILAND:

                            if (!Easy2Pay.isSupport(mContext))
                                mMethodsLists.remove(i);
                            break;
                    }
                }
            }
        }
    }

    public void findViews() {

        mPayModeAdapter = new ThirdPaymentAdapter();
        // The adapter reads modelList on demand, so the filtering above is already reflected.
        mPayModeListView.setAdapter(mPayModeAdapter);

        mPayModeListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onClickConfirm(position);
            }
        });


    }

    private class ThirdPaymentAdapter extends BaseAdapter {

        /**
         * Starts at 0 to match the row the constructor selects.
         */
        private int selectedPosition = 0;
        private LayoutInflater inflater;

        public ThirdPaymentAdapter() {
            inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            int res = -1;
            try {
                res = modelList.size();
            } catch (Exception e) {
            }
            return res;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PayModeHolder holder;
            if (convertView == null) {
                holder = new PayModeHolder();
                convertView = inflater.inflate(R.layout.third_payment_item, mPayModeListView, false);

                holder.imgView = (ImageView) convertView.findViewById(R.id.method_icon);
                holder.nameView = (TextView) convertView.findViewById(R.id.method_text);
                holder.clickedIcon = (ImageView) convertView.findViewById(R.id.bg_clicked);
                convertView.setTag(holder);
            } else {
                holder = (PayModeHolder) convertView.getTag();
            }
            PayModel model = modelList.get(position);
            // When isImgLocal is 1, the image is a drawable named "paymodel_" plus the image URL
            // (e.g. "x" gives "paymodel_x"); otherwise the URL is loaded remotely.
            if (model.isImgLocal() == 1) {
                holder.imgView.setBackgroundResource(BUtility.getResId(mContext,
                        "paymodel_" + model.getImageUrl()));
            } else {
                ImageLoader.loadImage(mContext, model.getImageUrl(), holder.imgView);
            }
            holder.nameView.setText(BUtility.getPayModelDisplayName(model));

            // Visibility is set in both branches because a recycled row may still carry the other
            // state.
            if (selectedPosition == position) {
                holder.clickedIcon.setVisibility(View.VISIBLE);
            } else {
                holder.clickedIcon.setVisibility(View.GONE);
            }
            return convertView;

        }

    }

    private class PayModeHolder {
        ImageView imgView;
        TextView nameView;
        ImageView clickedIcon;
    }


    private void onClickConfirm(int position) {


        mPayModeAdapter.setSelectedPosition(position);
        // Redraws every row so the highlight moves to the new position.
        mPayModeAdapter.notifyDataSetChanged();

        final PayModel model = modelList.get(position);
        onConfirm(model.getPmode());


    }


    /**
     * Each branch fetches goods asynchronously. Modes with a goods list show that list, while
     * MIMO_UPOINT and FORTUMO pay at once without one.
     */
    public void onConfirm(final String pMode) {

        final PayModelEnum modelEnum = PayModelEnum.getModelByPmode(pMode);
        curPayModelEnum = modelEnum;
        switch (modelEnum) {
            case CHECKOUT:
            case MOL_MOBILE:
            case TAIWAN_SMS:
            case EASY_2_PAY_MALAYSIA:
            case EASY_2_PAY_THAILAND:
            case JMT:
            case INFOBIP:
            case NGANLUONG:
                mShoppingView.forbiddenCoin(false);

                GoodsUtil.getGoodsList(mContext, pMode, new Callback<List<Goods>>() {
                    @Override
                    public void onCallback(List<Goods> param) {

                        // filterGoods receives the list before updateList, so any change it makes
                        // to param is what the shopping view shows.
                        modelEnum.filterGoods(mContext, param);

                        mShoppingView.updateList(param, curCoinType);
                    }
                });

                break;
            // Charges the first good, or a default map with amt 1, ptype 0, this pmode and a fixed
            // description when no goods came back.
            case MIMO_UPOINT:

                GoodsUtil.getGoodsList(mContext, pMode, new Callback<List<Goods>>() {
                    @Override
                    public void onCallback(List<Goods> param) {
                        HashMap<String, String> goodParam = new HashMap<String, String>();
                        if (param != null && param.size() > 0) {
                            goodParam = param.get(0).getParameterMap();
                        } else {
                            goodParam.put("amt", "1");
                            goodParam.put("ptype", "0");
                            goodParam.put("pmode", pMode);
                            goodParam.put("desc", "\u842c\u6e38\u620f\u5e01");
                        }
                        LanveriaPayUtil.payDirectly(mContext, goodParam, modelEnum, LanveriaPayDView.mLanveriaPayResultCallback);

                    }
                });

                break;

            // Same fallback as above, but it uses the FORTUMO constant's pmode and goes through
            // paySms instead of payDirectly.
            case FORTUMO:
                GoodsUtil.getGoodsList(mContext, PayModelEnum.FORTUMO.pmode, new Callback<List<Goods>>() {
                    @Override
                    public void onCallback(List<Goods> param) {
                        HashMap<String, String> goodParam = new HashMap<String, String>();
                        if (param != null && param.size() > 0) {
                            goodParam = param.get(0).getParameterMap();
                        } else {
                            goodParam.put("amt", "1");
                            goodParam.put("ptype", "0");
                            goodParam.put("pmode", PayModelEnum.FORTUMO.pmode);
                            goodParam.put("desc", "\u842c\u6e38\u620f\u5e01");

                        }
                        LanveriaPayUtil.paySms(mContext, goodParam, LanveriaPayDView.mLanveriaPayResultCallback);

                    }
                });

                break;
            case MY_CARD:

                mShoppingView.forbiddenCoin(false);
                // The panel is built and its goods requested only once; later selections show the
                // same panel with its first goods, and later coin changes reach it through
                // setFilter.
                if (myCardPay == null) {
                    myCardPay = new MycardPay(mContext, R.layout.mycard_popupwindow, LanveriaPayDView.mLanveriaPayResultCallback, curCoinType);
                    GoodsUtil.getGoodsList(mContext, PayModelEnum.MY_CARD.pmode, myCardPay);

                }

                mShoppingView.changeGoodsView(myCardPay.getContentView());
                break;
            default:
                break;

        }
    }


    /**
     * Signs fields joined by "|" with SHA-1 and a millisecond timestamp. The region becomes HK
     * when the default time-zone ID contains "Hong_Kong" (e.g. "Asia/Hong_Kong"), and TW
     * otherwise.
     */
    private void goMarket(String defaultPay) {
        String sign_key = "YOUR_SIGN_KEY";
        int loginType = 1;
        long time = System.currentTimeMillis();

        String sitemid = (String) BConstant.getBasicInfoMap().get("sitemid");
        String key = "7|" + loginType + "|" + sitemid + "|" + sign_key + "|" + time;
        String sign = Sha1.Encrypt(key);
        String country = TimeZone.getDefault().getID();
        String lc;
        if (country != null && country.contains("Hong_Kong")) {
            lc = "HK";
        } else {
            lc = "TW";
        }
        String url = "https://pay.example/m/index.php?app=poker&sid=" + 7 + "&appid=" + loginType
                + "&sitemid=" + sitemid + "&sig=" + sign + "&t=" + time + "&lc=" + lc
                + "&def_channel=" + defaultPay;
        // Later calls only store the new URL on the existing page; showPage below then loads it.
        if (webPay == null) {
            webPay = new WebPay(mShoppingView, defaultPay, url);

        } else {
            webPay.redirect(url);
        }

        mShoppingView.changeGoodsView(webPay.getContentView());
        webPay.showPage();

    }

    public void clickFirst() {
        // Fires the item-click listener for row 0 with no row view, which leads to
        // onClickConfirm(0).
        mPayModeListView.performItemClick(null, 0, 0);
        mPayModeListView.setSelection(0);
    }

    /**
     * Only the MyCard panel is refiltered right away; other modes use the stored coin type on
     * their next onConfirm.
     */
    public void setFilter(int type) {

        this.curCoinType = type;
        switch (curPayModelEnum) {
            case MY_CARD:
                if (myCardPay != null) {
                    myCardPay.setFilter(type);
                }
                break;
            default:
                break;

        }

    }

    public PayModelEnum getCurPayModelEnum() {
        return curPayModelEnum;
    }
    public void setCurPayModelEnum(PayModelEnum pModelEnum) {
        this.curPayModelEnum = pModelEnum;
    }

}
