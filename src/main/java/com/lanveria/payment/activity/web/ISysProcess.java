package com.lanveria.payment.activity.web;

import com.lanveria.payment.pay.common.LanveriaPayResultCodes;

public interface ISysProcess {

	/**
	 * 打开网页窗口
	 * 
	 * @param address 网址
	 */
	public void openWebWindow(String address, String graphics);

	/**
	 * 打开SDK窗口
	 * 
	 * @param address 网址
	 */
	void openSdkWindow(String address);
	/**
	 * 打开SDK窗口
	 * 
	 * @param address 网址
	 */
	void openParamSdkWindow(String address, String param);

	/**
	 * 打开网页窗口
	 * 
	 * @param address 网址
	 */
	public void openNoTitleWebWindow(String address, String graphics);

	/**
	 * 打开网页窗口，没有任何重定向 完整的URL路径
	 * 
	 * @param address
	 *            网址路径
	 */
	public void openCompleteWebWindow(String address, String graphics);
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
	void requestPost(String urlString, String resultMethod, String paramValue,
			String postType, boolean showWaiting);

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
	void requestGet(String urlString, String resultMethod, String paramValue,
			String postType, boolean showWaiting);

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
	void requestGetOrder(String requestUrl, String paramValue,
			String doneMethod, String failMethod, boolean addRetry);

	/**
	 * 请求创建订单
	 */
	void requestPostOrder(String requestUrl, String paramValue,
			String doneMethod, String failMethod, boolean addRetry);

	void clearCache() ;
	boolean isSimExsits();
    public void finishOrder(String amount, String orderid);
    public void success(LanveriaPayResultCodes error, String result);
    public void fail(LanveriaPayResultCodes error, String errorInfo);
	void hideTitleBar();
}
