/*
 * Removes from a goods list, in place, every item whose base price is not among the price points
 * the current operator accepts. For operators with no price list the whole list is cleared. An
 * empty or null list is left untouched.
 */
package com.lanveria.payment.paymode.easy2pay;

import android.content.Context;

import com.lanveria.payment.goods.Goods;
import com.lanveria.payment.goods.GoodsFilter;
import com.lanveria.payment.util.Operator;

import java.util.List;

public class Easy2PayGoodsFilter implements GoodsFilter {

	@Override
	public void doFilter(Context context, List<Goods> goodsList) {
		if (goodsList == null || goodsList.size() == 0) {
			return;
		}

		double[] supportPrice = getSupportedPrice(context);
		if (supportPrice == null || supportPrice.length == 0) {
			goodsList.clear();
			return;
		}

		// Walks backwards so that remove(i) never shifts an element that has not been checked yet.
		for (int i = goodsList.size() - 1; i >= 0; i--) {
			Goods goods = goodsList.get(i);
			double price = goods.getBPrice();
			boolean isFiltered = true;
			for (double p : supportPrice) {
				// This is an exact double comparison, so a price of 49.0 is kept for a Thai
				// operator while 49.5 is removed.
				if (p == price) {
					isFiltered = false;
					break;
				}
			}
			if (isFiltered) {
				goodsList.remove(i);
			}
		}

	}

	/**
	 * Returns null for any operator outside the six, and doFilter treats null as nothing being
	 * supported.
	 */
	public double[] getSupportedPrice(Context context) {
		Operator operator = Operator.getCurrentOperator(context);
		double[] price = null;
		switch (operator) {
		case MalaysiaMaxis:
			price = new double[] { 1.00, 3.00, 5.00, 10.00, 20.00, 30.00, 40.00, 50.00 };
			break;
		case MalaysiaCelcom:
			price = new double[] { 1.00, 3.00, 5.00, 10.00 };
			break;
		case MalaysiaDiGi:
			price = new double[] { 3.00, 5.00, 10.00, 20.00, 30.00, 50.00 };
			break;

		case ThailandAis:
		case ThailandDtac:
		case ThailandTrueMove:
			price = new double[] { 49.00, 99.00, 149.00 };
			break;
		default:
			break;
		}
		return price;
	}

}
