/*
 * Hook that PayModelEnum.filterGoods calls to change a goods list in place; nothing is returned.
 */
package com.lanveria.payment.goods;

import android.content.Context;

import java.util.List;

public interface GoodsFilter {
    void doFilter(Context context, List<Goods> goodsList);
}
