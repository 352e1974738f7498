package com.lanveria.payment.activity.web;

import com.lanveria.payment.pay.common.LanveriaPayResultCodes;

public interface ISysProcess {

	/**
	 * 打开网页窗口
	 * 
	 * @param address 网址
	 */
	public void openWebWindow(String paymentMode, String address);

	/**
	 * 打开SDK窗口
	 * 
	 * @param paymentMode 支付方式
	 */
	void openSdkWindow(String paymentMode);
	/**
	 * 打开SDK窗口
	 * 
	 * @param paymentMode 支付方式
	 */
	void openParamSdkWindow(String paymentMode, String jsonParams);

	/**
	 * 打开网页窗口
	 * 
	 * @param address 网址
	 */
	public void openNoTitleWebWindow(String paymentMode, String address);

	/**
	 * 打开网页窗口，没有任何重定向 完整的URL路径
	 * 
	 * @param address
	 *            网址路径
	 */
	public void openCompleteWebWindow(String paymentMode, String address);
	/**
	 * 退出
	 */
	public void exit();
	/**
	 * 显示回应消息
	 * 
	 * @param message 消息
	 */
	public void toast(String message, int length);

	/**
	 * 弹出Alert提示
	 * 
	 * @param title 标题
	 * @param message 提示
	 * @param resultcallback 回调
	 */
	public void alert(String title, String message, String resultcallback);

	/**
	 * 初始化支付配置
	 */
	public void initPayConfig(String jsonobject);

	/**
	 * 订单创建回调
	 */
	void onOrderCreated(String payType, String orderid);

	/**
	 * HTTP请求
	 */
	void requestPost(String url, String parameter, String callbacks,
			String callbackf, boolean isShowProgress);

	public String getLanguage(String s);

	public boolean isTelecomPhoneSIM();

	public boolean isUnicomPhoneSIM();

	public boolean isMobilePhoneSIM();

	public boolean isWifi();

	public void savePreference(String key, String value);
	public String getPreference(String key);

	/**
	 * HTTP请求
	 */
	void requestGet(String url, String parameter, String callbacks,
			String callbackf, boolean isShowProgress);

	/**
	 * 获取参数
	 * 
	 * @param parame
	 *            参数名
	 * @return 参数值
	 */
	public String getParameter(String parame);

	/**
	 * 请求创建订单
	 */
	void requestGetOrder(String url, String parameter,
			String callbacks, String callbackf, boolean isShowProgress);

	/**
	 * 请求创建订单
	 */
	void requestPostOrder(String url, String parameter,
			String callbacks, String callbackf, boolean isShowProgress);

	void clearCache() ;
	boolean isSimExsits();
    public void finishOrder(String paymentMode, String orderid);
    public void success(LanveriaPayResultCodes code, String orderid);
    public void fail(LanveriaPayResultCodes error, String errorInfo);
	void hideTitleBar();
}
