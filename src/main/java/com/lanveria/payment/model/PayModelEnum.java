/*
 * Fixed catalogue of supported payment channels. Each constant carries its pmode code, how it pays
 * (sdk, sms or web), a pay URL, image settings and a display value; the two Easy2Pay constants
 * also carry a GoodsFilter class. Static helpers turn the constants into PayModel objects, look
 * one up by pmode or list all codes. filterGoods lets a channel prune a goods list.
 */
package com.lanveria.payment.model;

import android.content.Context;

import com.lanveria.payment.goods.Goods;
import com.lanveria.payment.goods.GoodsFilter;
import com.lanveria.payment.paymode.easy2pay.Easy2PayGoodsFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付模式
 * 
 */
public enum PayModelEnum {

    /**
     * Arguments are pmode, payType, payUrl, isImgLocal, imgUrl and showValue; constants without a
     * seventh argument get no goods filter.
     */
    MY_CARD("11", "sdk", "", true, "", ""),
    CHECKOUT("12", "sdk", "", true, "", ""),
    TAIWAN_SMS("197", "sms", "", true, "", ""),
    FORTUMO("239", "sms", "", true, "", ""),
    EASY_2_PAY_MALAYSIA("161", "sms", "", true, "easy2pay", "", Easy2PayGoodsFilter.class),
    EASY_2_PAY_THAILAND("209", "sms", "", true, "easy2pay", "", Easy2PayGoodsFilter.class),
    JMT("240","sdk","",true,"jmt",""),
    NGANLUONG("18", "sdk", "", true, "NganLuong电话卡", ""),
    MIMO_UPOINT("205", "web", "", true, "mimo", ""),
    MOL_MOBILE("153", "web", "", true, "mol_mobile", ""),
    INFOBIP("134","sms","",true,"InfoBip",""),
    TRUEMONEY("152","sdk","",true,"truemoney","");
    public static final String PAY_TYPE_WEB = "web";
    public static final String PAY_TYPE_SDK = "sdk";
    public static final String PAY_TYPE_SMS = "sms";

    public final String pmode;
    public final String payType;
    public final String payUrl;
    public final boolean isImgLocal;
    public final String imgUrl;
    public final String showValue;
    private Class<? extends GoodsFilter> goodsFilterClass;

    PayModelEnum(String pmode, String payType, String payUrl, boolean isImgLocal, String imgUrl, String showValue) {
        this(pmode, payType, payUrl, isImgLocal, imgUrl, showValue, null);
    }

    PayModelEnum(String pmode, String payType, String payUrl, boolean isImgLocal, String imgUrl, String showValue,
            Class<? extends GoodsFilter> filterCls) {
        this.pmode = pmode;
        this.payType = payType;
        this.payUrl = payUrl;
        this.isImgLocal = isImgLocal;
        this.imgUrl = imgUrl;
        this.showValue = showValue;
        this.goodsFilterClass = filterCls;
    }

    /**
     * True only for payType sdk, which holds for MY_CARD, CHECKOUT, JMT, NGANLUONG and TRUEMONEY.
     */
    public boolean isPayBySDK() {
        return PAY_TYPE_SDK.equals(payType);
    }

    /** 获取所有的支付渠道 **/
    public static List<PayModel> getPayModelList() {
        PayModelEnum[] pmes = PayModelEnum.values();
        List<PayModel> arrayList = new ArrayList<PayModel>();

        PayModel model;
        for (PayModelEnum pm : pmes) {
            // payName is the constant's name, e.g. EASY_2_PAY_THAILAND, and the boolean image flag
            // becomes 1 or 0; the list follows declaration order.
            model = new PayModel(pm.pmode, pm.name(), pm.payType, pm.isImgLocal ? 1 : 0, pm.imgUrl, pm.showValue,
                    pm.payUrl);
            arrayList.add(model);
        }
        return arrayList;
    }
    
    /**
     * 根据pmode获取指定的PayModelEnum
     */
    public static PayModelEnum getModelByPmode(String pmode) {
        PayModelEnum[] pmes = PayModelEnum.values();
        for (PayModelEnum pm : pmes) {
            // Linear scan that returns the first constant whose code matches exactly; a null pmode
            // throws NullPointerException, and an unknown code gives null.
            if(pmode.equals(pm.pmode)) return pm;
        }
        return null;
    }

    public static List<String> getSupportedPmode() {
        List<String> pmodes = new ArrayList<String>();
        for (PayModelEnum pm : PayModelEnum.values()) {
            pmodes.add(pm.pmode);
        }
        return pmodes;
    }

    public void filterGoods(Context context, List<Goods> goodsList) {
        if (goodsFilterClass != null) {
            try {
                // A new filter is created by reflection on each call, so the filter class needs an
                // accessible no-argument constructor. It must change goodsList in place. Any
                // exception is printed and otherwise ignored, leaving the list as the filter left
                // it.
                GoodsFilter goodsFilter = goodsFilterClass.newInstance();
                goodsFilter.doFilter(context, goodsList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
