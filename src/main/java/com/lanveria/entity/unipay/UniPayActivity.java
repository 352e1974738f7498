/*
 * Full-screen activity that shows the payment library's goods list inside the unipay_scene layout
 * and reports pay outcomes with toasts. initView requests the goods view with flow "0", attaches
 * it to parent_shopping_view, and wires two filter buttons (filters 0 and 1, the second hidden)
 * plus a back button. A library availability listener enables the filter buttons by the same
 * indices 0 and 1. Leaving by back first asks the game activity for its background dialog, and
 * onDestroy tells the library to drop its caches.
 */
package com.lanveria.entity.unipay;

import android.app.Activity;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.lanveria.enginetcp.Game;
import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.pay.interfaces.ByPayCallback;
import com.lanveria.payment.util.ByPayApi;
import com.lanveria.payment.view.ShoppingViewInterface;
import com.telrinor.threecardpokeren_IN.R;

import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;

public class UniPayActivity extends Activity {

    private Button btnGameCoin;

    private Button btnLanveriaCoin;

    private ImageButton btnBack;

    /**
     * Assigned in initView before the filter click listeners are set, since those listeners call
     * it.
     */
    private ShoppingViewInterface mShoppingViewInterface;

    private ByPayCallback mCallback = new ByPayCallback() {
        @Override
        public void onPaySuccess(LanveriaPayResultCodes resultCode, final String resultData) {
            // Each callback posts its toast through runOnUiThread, which runs it at once on the UI
            // thread or queues it there from whatever thread the library calls from.
            UniPayActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(UniPayActivity.this, R.string.unipay_success, Toast.LENGTH_SHORT)
                            .show();
                }
            });

        }

        @Override
        public void onPayFailure(LanveriaPayResultCodes resultCode, final String errorMsg) {
            UniPayActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(UniPayActivity.this, R.string.unipay_fail, Toast.LENGTH_SHORT)
                            .show();
                }
            });

        }

        @Override
        public void onOrderCreated(String orderId, String pmode,
                                   HashMap<?, ?> paramsMap) {
            // 下订单成功
            UniPayActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Shows the id of the newly created order.
                    Toast.makeText(UniPayActivity.this, "orderId:" +  orderId, Toast.LENGTH_SHORT)
                            .show();
                }
            });

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unipay_scene);
        initView();
    }

    public void initView() {

        // The callback passed here receives every pay result from this goods view.
        mShoppingViewInterface = ByPayApi.requestGoodsView(this, mCallback, new BasicNameValuePair(
                "flow", "0"));

        // FILL_PARENT is the older name of MATCH_PARENT, so the goods view fills its parent.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        ViewGroup shoppingViewParent = (ViewGroup) findViewById(R.id.parent_shopping_view);
        shoppingViewParent.addView(mShoppingViewInterface.getView(), params);

        btnGameCoin = (Button) findViewById(R.id.btn_game_coin);
        btnGameCoin.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Filter 0 and filter 1 correspond to keys 0 and 1 in the availability array
                // below.
                mShoppingViewInterface.setFilter(0);
            }
        });
        
		btnLanveriaCoin = (Button) findViewById(R.id.btn_lanveria_coin);
		// Hidden from the start, yet still wired to filter 1 and still enabled or disabled by
		// availability key 1.
		btnLanveriaCoin.setVisibility(View.GONE);
		btnLanveriaCoin.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mShoppingViewInterface.setFilter(1);
			}
		});
		
		btnBack = (ImageButton) findViewById(R.id.unipay_cancel_button);
	    btnBack.setOnClickListener(new android.view.View.OnClickListener() {            
            @Override
            public void onClick(View v) {
                UniPayActivity.this.onBackPressed();                
            }
        });

		// 获取某个商品是否可用
		ByPayApi.setOnGoodsTypeStatuChangedListener(new ByPayApi.OnGoodsAvailableStatuChangedListener() {
					
					@Override
					public void onGoodsAvailableStatuChanged(SparseArray<Boolean> available) {
						// Key 0 drives the game-coin button and key 1 the hidden second button.
						btnGameCoin.setEnabled(available.get(0));
						btnLanveriaCoin.setEnabled(available.get(1));
					}
		});
		
    }
	@Override
    protected void onDestroy() {
        // After the default teardown the library caches are released, as the helper's popup does
        // when dismissed.
        super.onDestroy();
        //销毁所有缓存
        ByPayApi.notifyDestroy();
    }

    /**
     * Asks the game activity to show its background dialog, then lets the default handling finish
     * this activity.
     */
    @Override
    public void onBackPressed() {
        ((Game) Game.mActivity).showBackgroundDialog();
        super.onBackPressed();
    }
}
