/*
 * Shopping screen that lists goods and starts a payment for the one chosen. getInstance keeps one
 * instance per Activity. The constructor inflates a layout holding the goods list, a container for
 * a payment provider's own view and a pay-type list driven by Thirdpayment, then sets up the
 * shared CheckoutPay. updateList and setFilter fill the list adapter with goods filtered by coin
 * type. A buy click hands the goods' parameters to LanveriaPayUtil.payDirectly with this object as
 * callback. Payment results clear the purchase lock and go on to the static callback, and
 * onActivityResult and onDestroy pass lifecycle events on to the checkout.
 */
package com.lanveria.payment.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanveria.payment.R;
import com.lanveria.payment.goods.Goods;
import com.lanveria.payment.model.PayModelEnum;
import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.pay.interfaces.ByPayCallback;
import com.lanveria.payment.paymode.checkout.CheckoutPay;
import com.lanveria.payment.util.BConstant;
import com.lanveria.payment.util.LanveriaPayUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LanveriaPayDView implements View.OnClickListener, ShoppingViewInterface, ByPayCallback {

    private CheckoutPay                          mCheckout;

    private View                                 shoppingLayout;

    private goodsItemArrayListAdapter            mAdapter;
    private ListView                              typeListView;
    private ListView                              mListView;
    private Activity                           mContext;

    private RelativeLayout                       goods_cont;

    /**
     * Purchase lock. An accepted buy click sets it to false, and a payment result or a view swap
     * sets it back, so further clicks are refused while a payment is in progress.
     */
    private boolean                              buyEnable    = true;//是否可以点击购买按钮
    private static LanveriaPayDView                 INSTANCE;
    private Thirdpayment                         thirdPayment;
    
    private List<Goods> mGoodsList;

    /**
     * Shared by all instances. Each constructor call overwrites it, and onDestroy of the current
     * instance clears it, so the result methods check for null before using it.
     */
    public static ByPayCallback mLanveriaPayResultCallback;

    /**
     * Order matters: initTypeLayoutView reads shoppingLayout, which initLayoutView creates, and
     * initCheckout passes this object on as the checkout's callback.
     */
    private LanveriaPayDView(Activity con,ByPayCallback mCallback) {
        this.mContext = con;
        LanveriaPayDView.mLanveriaPayResultCallback = mCallback;
        buyEnable = true;
        initLayoutView();
        initTypeLayoutView();
        initCheckout();
    }

    /**
     * Shows the given view in place of the goods list, filling the container; a null view leaves
     * the container empty but still visible.
     */
    @Override
    public void changeGoodsView(View view) {
        buyEnable = true;// 重置购买按钮状态
        goods_cont.removeAllViews();
        if(view != null){
            goods_cont.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mListView.setVisibility(View.GONE);
        goods_cont.setVisibility(View.VISIBLE);
    }

    /**
     * Reverses changeGoodsView. The view calls run only while the Activity is neither finishing
     * nor destroyed, and any exception from them is swallowed.
     */
    @Override
    public void restoreGoodsView(){
        buyEnable = true;// 重置购买按钮状态
        if(!mContext.isDestroyed() && !mContext.isFinishing()){
            try {
                mListView.setVisibility(View.VISIBLE);
                goods_cont.setVisibility(View.GONE);
                goods_cont.removeAllViews();
            } catch (Exception e) {}
        }
    }

    /**
     * A new instance is built when none exists or when a different non-null Activity is passed. A
     * call with the same Activity returns the existing instance and ignores the new callback, so
     * the static callback keeps its earlier value.
     */
    public static LanveriaPayDView getInstance(Activity activity,ByPayCallback callback){
        if (INSTANCE == null) INSTANCE = new LanveriaPayDView(activity,callback);
        if (activity != null && activity != INSTANCE.mContext) INSTANCE = new LanveriaPayDView(activity,callback);

        return INSTANCE;
    }

    private void initLayoutView() {
        // 创建显示商品信息
        shoppingLayout = LayoutInflater.from(mContext).inflate(R.layout.shoppingd_layout, null);

        mListView = (ListView) shoppingLayout.findViewById(R.id.good_list);
        // The adapter starts empty and in TYPE_GAME_COIN mode; updateList fills it later.
        mAdapter = new goodsItemArrayListAdapter(mContext, R.layout.goods_list_item_layout_new, new ArrayList<Goods>(), TYPE_GAME_COIN);
        mListView.setAdapter(mAdapter);
    }

    private void initTypeLayoutView() {
        goods_cont = (RelativeLayout) shoppingLayout.findViewById(R.id.goods_cont);
        typeListView = (ListView) shoppingLayout.findViewById(R.id.type_list);
        // A zero cache colour hint makes the list's cache colour transparent.
        typeListView.setCacheColorHint(0);
        typeListView.setFocusable(false);
        typeListView.setItemsCanFocus(false);
        typeListView.setDivider(null);
        
        // Thirdpayment gets this object as owner along with the type list; setFilter later asks it
        // for the current pay mode.
        thirdPayment = new Thirdpayment(mContext, this, typeListView);
    }

    /**
     *
     * 函数：updateList 描述：更新商品列表信息
     */
    protected synchronized void updateList(List<Goods> goodsList, int type) {
        if (mListView.getVisibility() != View.VISIBLE) {
            restoreGoodsView();// 若此时界面属于第三方支付界面，则恢复。。
        }
        // An empty or null list clears the adapter and the stored goods list.
        if ((goodsList == null) || goodsList.size() == 0) {
            //没有符合条件的，则显示为空
            mGoodsList = goodsList;
            if (mAdapter != null) {
                mAdapter.clear();
                mAdapter.notifyDataSetChanged();
            }
            return;
        }
        // The unfiltered list is kept so setFilter can refilter it for another coin type without
        // new data.
        mGoodsList = goodsList;
        // Filtering happens before the adapter is filled. For example, with type TYPE_GAME_COIN,
        // TYPE_LANVERIA_COIN goods never reach the adapter.
        final List<Goods> mNewGoodsLists = filterGoodList(goodsList, type);
        if (mAdapter != null) {
            mAdapter.setCoinType(type);
            mAdapter.clear();
            for (Goods acc : mNewGoodsLists) {
                mAdapter.add(acc);
            }
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter = new goodsItemArrayListAdapter(mContext, R.layout.goods_list_item_layout_new, mNewGoodsLists, type);
            mAdapter.setNotifyOnChange(false);
        }
    }

    @Override
    public void setFilter(int filter){
        // For CHECKOUT, TAIWAN_SMS and the two EASY_2_PAY modes, the goods list here is refiltered
        // as well. Any other mode only passes the filter to Thirdpayment.
        PayModelEnum modelEnum = thirdPayment.getCurPayModelEnum();
        if (modelEnum == null) return; // no pay mode is offered, so no goods are shown
        switch (modelEnum) {
            case CHECKOUT:
            case TAIWAN_SMS:
            case EASY_2_PAY_MALAYSIA:
            case EASY_2_PAY_THAILAND:
                thirdPayment.setFilter(filter);
                if(mAdapter != null){
                    mAdapter.setCoinType(filter);
                    // If no list has been stored yet, filterGoodList returns an empty list and the
                    // adapter ends up cleared.
                    List<Goods> mNewGoodsLists = filterGoodList(mGoodsList, filter);
                    mAdapter.clear();
                    for (Goods acc : mNewGoodsLists) {
                        mAdapter.add(acc);
                    }
                    mAdapter.notifyDataSetChanged();
                }
                break;

            default:
                thirdPayment.setFilter(filter);
                break;
        }
    }

    /**
     *
     * 方法：filterGoodList 描述：过滤商品
     */
    public static List<Goods> filterGoodList(List<Goods> mGoodsLists, int goodType) {
        // A goods whose ptype is one of the two coin types passes only when ptype equals goodType;
        // any other ptype always passes. Example: with goodType TYPE_GAME_COIN, a TYPE_GAME_COIN
        // item is kept, a TYPE_LANVERIA_COIN item is dropped, and an item of a third ptype is
        // kept. A null input gives an empty list.
        List<Goods> mNewGoodsLists = new ArrayList<Goods>();
        if (mGoodsLists != null) {
            for (int i = 0; i < mGoodsLists.size(); i++) {
                Goods mGoodContents = mGoodsLists.get(i);
                // Every goods must carry a numeric String under ptype. A missing or non-numeric
                // value throws NumberFormatException, and a non-String value throws
                // ClassCastException.
                int productType = Integer.valueOf((String) mGoodContents.getParameterMap().get("ptype"));
                if ((productType == TYPE_LANVERIA_COIN && goodType == TYPE_LANVERIA_COIN) || (productType == TYPE_GAME_COIN && goodType == TYPE_GAME_COIN)
                        || (productType != TYPE_GAME_COIN && productType != TYPE_LANVERIA_COIN)) mNewGoodsLists.add(mGoodContents);
            }
        }
        return mNewGoodsLists;
    }

    /**
     * Holds a row's child views and is stored on the row with setTag, so recycled rows skip
     * findViewById.
     */
    public static final class GoodsItemHolder {
        ImageView    coinsImv;
        ImageView    eventImv;
        TextView     coinsNumTv;
        TextView     coinsPriceTv;
        Button       buttonBuy;
        LinearLayout itemLayout;
    }

    /**
     *
     * 类名：goodsItemArrayListAdapter 描述：购买商品详细列表适配器 类路径
     */
    private class goodsItemArrayListAdapter extends ArrayAdapter<Goods> {

        /**
         * 成员变量：inflater 描述：填充列表项布局
         */
        private LayoutInflater  inflater;

        /**
         * Scratch fields that every getView call overwrites; they carry nothing from one row to
         * the next.
         */
        private Goods           mGoodContents;
        private Resources       mResources;
        private HashMap<String, String> mGoodParameterMap;
        private int             productType;
        private String          coinsNumStr;       // 钻石数量
        private String          coinsPerPriceStr;  // 钻石均价
        private String          priceStr;          // 钻石或多美币货币价格

        /**
         * 成员变量：coinsType 描述：0:钻石；1:多美币
         */
        private int             coinsType;

        public goodsItemArrayListAdapter(Context context, int textViewResourceId, List<Goods> objects, int type) {
            super(context, textViewResourceId, objects);
            this.inflater = LayoutInflater.from(context);
            this.mResources = context.getResources();
            this.coinsType = type;
        }

        /**
         *
         * 方法：setCoinType 描述：设置货币类型 0: 钻石； 1: 多美币；
         */
        private void setCoinType(int newType) {
            this.coinsType = newType;
        }

        /**
         *
         * 方法：getCoinType 描述：获取货币币类型 0: 钻石； 1: 多美币；
         */
        private int getCoinType() {
            return this.coinsType;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            GoodsItemHolder wordItemView = null;
            mGoodContents = getItem(position);
            mGoodParameterMap = mGoodContents.getParameterMap();

            // A row is inflated only when the ListView has none to recycle; otherwise its holder
            // is read back from the tag.
            if (convertView == null) {
                wordItemView = new GoodsItemHolder();
                // 获取列表项布局文件对象
                convertView = inflater.inflate(R.layout.goods_list_item_layout_new, null);

                wordItemView.coinsImv = (ImageView) convertView.findViewById(R.id.image_coin);
                wordItemView.eventImv = (ImageView) convertView.findViewById(R.id.image_event);
                wordItemView.coinsNumTv = (TextView) convertView.findViewById(R.id.coin_num);
                wordItemView.coinsPriceTv = (TextView) convertView.findViewById(R.id.coin_pirce);
                wordItemView.buttonBuy = (Button) convertView.findViewById(R.id.button_buy);

                convertView.setTag(wordItemView);
            } else {
                wordItemView = (GoodsItemHolder) convertView.getTag();
            }

            //ptype(0：钻石 1：多美币)
            productType = Integer.valueOf(mGoodParameterMap.get("ptype"));
            // Groups thousands without decimals, so 12345 shows as 12,345 in an English locale.
            DecimalFormat df = new DecimalFormat("#,##0");
            // The adapter's coinsType picks how rows are drawn, and each goods' ptype then decides
            // whether its row is shown. In TYPE_LANVERIA_COIN mode, only TYPE_LANVERIA_COIN goods
            // stay visible. In any other mode, every goods except TYPE_LANVERIA_COIN ones stays
            // visible.
            if (coinsType == TYPE_LANVERIA_COIN) {
                //非钻石
                wordItemView.coinsImv.setImageResource(R.drawable.lanveria_coin);
                coinsNumStr = mResources.getString(R.string.coin_lanveria_number_str);
                coinsNumStr = String.format(coinsNumStr, df.format(mGoodContents.getBLanveriaCoins()));
                wordItemView.coinsPriceTv.setVisibility(View.GONE);

                if (productType == TYPE_LANVERIA_COIN) {
                    convertView.setVisibility(View.VISIBLE);
                } else {
                    convertView.setVisibility(View.GONE);
                }

            } else {
                //钻石
                wordItemView.coinsImv.setImageResource(R.drawable.small_coin);
                coinsNumStr = mResources.getString(R.string.coin_game_number_str);
                coinsNumStr = String.format(coinsNumStr, df.format(mGoodContents.getBGameCoins()));

                wordItemView.coinsPriceTv.setVisibility(View.VISIBLE); 

                // The per-price string is the RM one for EASY_2_PAY_MALAYSIA, the NT one for
                // TAIWAN_SMS and the USD one for any other pmode; a goods without pmode throws
                // NullPointerException at toString.
                if (PayModelEnum.EASY_2_PAY_MALAYSIA.pmode.equalsIgnoreCase(
                        mGoodContents.getParameterMap().get("pmode").toString())) {
                    coinsPerPriceStr = mResources.getString(R.string.coin_number_price_rm_str);
                } else if (PayModelEnum.TAIWAN_SMS.pmode.equalsIgnoreCase(
                        mGoodContents.getParameterMap().get("pmode").toString())) {
                    coinsPerPriceStr = mResources.getString(R.string.coin_number_price_nt_str);
                } else {
                    coinsPerPriceStr = mResources.getString(R.string.coin_number_price_usd_str);
                }

                // Coins per unit of price, rounded down: 1000 coins at a price of 5 gives 200.
                coinsPerPriceStr=String.format(coinsPerPriceStr, (int)Math.floor(mGoodContents.getBGameCoins()/mGoodContents.getBPrice()));
                wordItemView.coinsPriceTv.setText(coinsPerPriceStr);

                if (productType == TYPE_LANVERIA_COIN) {
                    convertView.setVisibility(View.GONE);
                } else {
                    convertView.setVisibility(View.VISIBLE);
                }
            }
            wordItemView.coinsNumTv.setText(coinsNumStr);

            //pmode
            if (PayModelEnum.EASY_2_PAY_MALAYSIA.pmode.equalsIgnoreCase(
                    mGoodContents.getParameterMap().get("pmode").toString())) {
                priceStr = mResources.getString(R.string.buy_price_rm_str);
            } else if (PayModelEnum.TAIWAN_SMS.pmode.equalsIgnoreCase(
                    mGoodContents.getParameterMap().get("pmode").toString())) {
                priceStr = mResources.getString(R.string.buy_price_nt_str);
            } else {
                priceStr = mResources.getString(R.string.buy_price_usd_str);
            }
            // The buy button shows the price, with the currency string picked from pmode the same
            // way as the per-price text above.
            priceStr = String.format(priceStr, mGoodContents.getBPrice());
            wordItemView.buttonBuy.setText(priceStr);

            //赋值，用来在点击事件中获取此商品的相关信息
            wordItemView.buttonBuy.setTag(R.id.button_buy, mGoodContents);
            // The goods object is stored on the button under the R.id.button_buy key, and onClick
            // reads it back with the same key.
            wordItemView.buttonBuy.setOnClickListener(LanveriaPayDView.this);

            //右侧图标
            if (mGoodParameterMap.containsKey(Goods.GOOD_HOT_SALE_KEY)
                    && "1".equalsIgnoreCase(mGoodParameterMap.get(Goods.GOOD_HOT_SALE_KEY))) {
                // Hot sale wins when both flags are "1"; the comparison ignores case.
                wordItemView.eventImv.setVisibility(View.VISIBLE);
                wordItemView.eventImv.setImageResource(R.drawable.icon_host_sale);
            } else if (mGoodParameterMap.containsKey(Goods.GOOD_FIRST_PAY_KEY)
                    && "1".equalsIgnoreCase(mGoodParameterMap.get(Goods.GOOD_FIRST_PAY_KEY))) {
                wordItemView.eventImv.setVisibility(View.VISIBLE);
                wordItemView.eventImv.setImageResource(R.drawable.icon_first_pay);
            } else {
                // Hiding the icon clears it from a recycled row that showed one before.
                wordItemView.eventImv.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    @Override
    public View getView() {
        return shoppingLayout;
    }


    /**
     * Lets one purchase through, then refuses until onPaySuccess, onPayFailure, changeGoodsView or
     * restoreGoodsView sets buyEnable back to true; refused clicks only show a toast.
     */
    private boolean tryBuyGoods(View clickView, int pmode) {
        if (buyEnable) {
            buyEnable = false;
            return true;
        } else {
            Toast.makeText(mContext, "Please wait a monment .", Toast.LENGTH_SHORT).show();
            return false;
        }

    } 


    @Override
    public void onClick(View v) {
            int viewId = v.getId();
            // Only buy buttons are handled; any other view sharing this listener is ignored.
            if (viewId == R.id.button_buy) {
                if (tryBuyGoods(v, -999)) {// 尝试购买商品
                    Goods mGoodContents = (Goods) v.getTag(R.id.button_buy);
                    HashMap<String,String> parameterMap = new HashMap<String,String>();
                    // The parameters are copied into a new map, so the payment call gets its own
                    // map and not the goods' map.
                    parameterMap.putAll(mGoodContents.getParameterMap());
                    String pmode = mGoodContents.getParameterMap().get("pmode").toString();
                    // The pay mode comes from each goods' own pmode, so different rows can pay
                    // through different providers.
                    PayModelEnum payModel = PayModelEnum.getModelByPmode(pmode);
                    LanveriaPayUtil.payDirectly(mContext, parameterMap, payModel,this);
                }
            }
    }
    // ///////////////////////////////////////////////////////////////////////////////
    // /////////////////////////// checkout相关方法 //////////////////////////////////
    // //////////////////////////////////////////////////////////////////////////////

    /**
     *
     * 方法：initCheckout 描述：初始化checkout
     */
    private void initCheckout() {
        // CheckoutPay comes from its own getInstance and is shared. init ties it to this Activity
        // and callback before onCreate runs.
        mCheckout = CheckoutPay.getInstance();

        mCheckout.init(mContext,this);
        mCheckout.onCreate();
    }

    /**
     *
     * 方法：onActivityResult 描述：将调起checkout后的结果转交给checkout
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the checkout, whatever its request code.
        mCheckout.onActivityResult(requestCode, resultCode, data);//分发
    }

    /**
     *
     * 方法：onDestroy 描述：销毁checkout并清空单例和回调
     */
    @Override
    public void onDestroy() {
        // Clears the singleton and the static callback so the next getInstance rebuilds with a
        // fresh callback; an instance a newer Activity replaced leaves them, and the shared
        // checkout, to the newer one.
        if (INSTANCE != this) return;
        mCheckout.onDestroy();
        INSTANCE = null;

        mLanveriaPayResultCallback = null;
    }

    @Override
    public void onPaySuccess(LanveriaPayResultCodes code, String msg) {
        // Unlocks buying before the result is passed on; the static callback may be null after
        // onDestroy.
        buyEnable = true;
        if(mLanveriaPayResultCallback != null){
            mLanveriaPayResultCallback.onPaySuccess(code, msg);
        }
    }

    @Override
    public void onPayFailure(LanveriaPayResultCodes code, String msg) {
        // Failure unlocks buying the same way as success, so the user can try again.
        buyEnable = true;
        if(mLanveriaPayResultCallback != null){
            mLanveriaPayResultCallback.onPayFailure(code, msg);
        }
    }

    @Override
    public void onOrderCreated(String orderId, String pmode,
            HashMap<?, ?> paramsMap) {
        if(mLanveriaPayResultCallback != null){
            mLanveriaPayResultCallback.onOrderCreated(orderId, pmode, paramsMap);
        }
    }

    public void forbiddenCoin(boolean isNeedForbidden) {
        // TYPE_GAME_COIN is always marked available, and TYPE_LANVERIA_COIN is marked available
        // unless isNeedForbidden is true. The keyed flags are handed to
        // BConstant.notifyGoodsAvailableStatuChanged.
        SparseArray<Boolean> mSparseArray = new SparseArray<>();
        mSparseArray.put(TYPE_GAME_COIN, true);
        mSparseArray.put(TYPE_LANVERIA_COIN, !isNeedForbidden);
        BConstant.notifyGoodsAvailableStatuChanged(mSparseArray);
    }

}
