/*
 * Holds one product parsed by GoodsUtil: BGameCoins, BLanveriaCoins and BPrice as numbers, plus
 * parameterMap, which keeps each server field of the product as a string, some under renamed keys.
 */
package com.lanveria.payment.goods;

import java.util.HashMap;

public class Goods {
    
    // 商品是否首冲标识key
    public static String GOOD_FIRST_PAY_KEY = "first_pay";
    public static String GOOD_HOT_SALE_KEY = "hot_sale";
    
    // 商品是否首冲标识
    public static final String GOOD_FIRST_PAY_HIDE = "-1";
    public static final String GOOD_FIRST_PAY_SHOW = "1";
    public static final String GOOD_HOT_SALE_SHOW = "1";

	//游戏币
	private int BGameCoins;
	//费用
	private double BPrice;
	//博雅币数量
	private int BLanveriaCoins;
	//其他参数列表
	private HashMap parameterMap;
	
	private int eventType;
	
	public int getBGameCoins() {
		return BGameCoins;
	}
	public void setBGameCoins(int bGameCoins) {
		this.BGameCoins = bGameCoins;
	}
	public double getBPrice() {
		return BPrice;
	}
	public void setBPrice(double bPrice) {
		this.BPrice = bPrice;
	}
	public int getBLanveriaCoins() {
		return BLanveriaCoins;
	}
	public void setBLanveriaCoins(int bLanveriaCoins) {
		this.BLanveriaCoins = bLanveriaCoins;
	}
	
	public HashMap getParameterMap() {
		return parameterMap;
	}
	public void setParameterMap(HashMap parameterMap) {
		this.parameterMap = parameterMap;
	}
    @Override
    public String toString() {
        // Only the server fields are printed, so before setParameterMap is called this gives {}.
        return parameterMap == null ? "{}" : parameterMap.toString();
    }
}
