/*
 * Contract for a shopping panel that hosts pay-mode goods views, plus the two coin-type constants
 * used to filter goods.
 */
package com.lanveria.payment.view;

import android.content.Intent;
import android.view.View;

public interface ShoppingViewInterface {
    public static final int TYPE_GAME_COIN = 0;
    public static final int TYPE_LANVERIA_COIN = 1;

    /**
     * Receives one of the two constants below.
     */
    void setFilter(int coinType);

    View getView();

    public void changeGoodsView(View view);

    public void restoreGoodsView();

    public void onActivityResult(int requestCode, int resultCode, Intent data);
    public void onDestroy();

}
