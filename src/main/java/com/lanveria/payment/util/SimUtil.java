/*
 * Reads SIM identity on Android: the main card's IMSI, its first five digits as an MCC+MNC number,
 * the line number and the SIM state. On dual-SIM devices it calls several hidden methods through
 * reflection to find the primary slot, reads that slot's IMSI, and falls back to the default
 * subscriber id. Each reflective call swallows its own failure and returns -1 or null so that the
 * next fallback runs. SimEntity collects these values in one pass and turns them into string
 * request parameters.
 */
package com.lanveria.payment.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class SimUtil {
	/**
	 * Returns -1 when the SIM is absent, when no IMSI is found, or when its first five characters
	 * are not digits; an IMSI beginning 46000 yields 46000.
	 */
	public static int getMccMncNumber(Context context){
		int mccmnc = -1;
		TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		if(manager.getSimState() != TelephonyManager.SIM_STATE_ABSENT){
			String operator = getMainCardIMSI(context);
			BDebug.i("cardType","operator="+operator);
			try{
				// A null IMSI, or one shorter than five characters, throws inside the try and
				// leaves -1.
				mccmnc = Integer.valueOf(operator.substring(0,5));
			}catch(Exception e){;}
		}
		return mccmnc;
	}
	/**
	 * 获取当前主卡的IMSI 
	 */
	public static String getMainCardIMSI(Context context) {

		String IMSI=null;
		try {
			boolean isDualMode=isDualMode(context);
			BDebug.i("cardType","isDualMode=" + isDualMode);
			if(isDualMode){

				int index=getMainCardIndex(context);

				BDebug.i("cardType","getMainCardIndex index=" + index);
				// When no primary slot is found, IMSI stays null and the default subscriber id
				// below is used instead.
				if(index!=-1){
					IMSI=getSubscriberId(index,context);
					BDebug.i("cardType","getSubscriberId(index) IMSI=" + IMSI);
				}
			}else{
				IMSI=getSubscriberId(0,context);
				BDebug.i("cardType","getSubscriberId(0) IMSI=" + IMSI);
				// Slot 1 is asked only when slot 0 gave nothing; because getImsi2 never returns
				// null or empty, IMSI is non-null after that call, possibly "000000".
				if(IMSI==null||IMSI.length()==0){
					IMSI=getSubscriberId(1,context);	
					BDebug.i("cardType","getSubscriberId(1) IMSI=" + IMSI);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}

		if(IMSI==null){
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			IMSI=telephonyManager.getSubscriberId();//默认卡卡槽0IMSI
			BDebug.i("cardType","null IMSI=" + IMSI);
		}
		return IMSI;
	}




	/**
	 * 是否为双卡机
	 */
	public static boolean isDualMode(Context context) {
		String imsi1=getSubscriberId(0,context);
		String imsi2=getSubscriberId(1,context);

		// Because getImsi2 never returns null, this is true whenever the default subscriber id is
		// non-null.
		return (imsi1!=null && imsi2!=null);//是双卡机
	}


	/**
	 * 得到主卡卡槽0或卡槽1
	 */
	public static int getMainCardIndex(Context context) {
		int index=-1;
		//即使是双卡机，如果没有检测到其中一张卡,getSubscriberId(0或1,context)==null(非双卡机的其中一张卡没检测到也是null)
		//getMTK为0或1时是准的，不过不是所有机型都适配，
		//getSPR和getGaotong等方法也是（但有少数判定错误）
		index=getMTK(context);//支持双卡设备，但未知数较多（这个方法缺点误差最小，但适用机型少）
		BDebug.i("cardType","getMTK index=" + index);
		if(index==-1){
			index=getSPR(context);
			BDebug.i("cardType","getSPR index=" + index);
			if(index==-1){
				index=getGaotong();
				BDebug.i("cardType","getGaotong index=" + index);
			}
		}
		
		// Any other probe result, including -1 when every probe fails, falls through to matching
		// the default subscriber id against each slot's id.
		if(index==0||index==1){//已经住卡槽确定
			return index;
		}else{
			//如果上面方法得到index不是0就是1，下面这句会多余
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String IMSI=telephonyManager.getSubscriberId();//默认卡卡槽0IMSI

			BDebug.i("cardType","IMSI=" + IMSI);
			// Slot 0's id is the default subscriber id itself, so this matches whenever that id is
			// non-null; when it is null, both comparisons fail and the result is -1.
			if(IMSI!=null &&IMSI.equals(getSubscriberId(0,context))){//默认为第一张卡槽
				index=0;
			}else if(IMSI!=null &&IMSI.equals(getSubscriberId(1,context))){//默认为第二张卡槽
				index=1;
			}else{
				index=-1;
			}
		}
		return index;
	}


	/**
	 * 获取第一或第二张卡的IMSI 
	 */
	public static String getSubscriberId(int cardIndex,Context context) {
		String IMSI=null;
		if (cardIndex==0){//第一张卡
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			IMSI=telephonyManager.getSubscriberId();//默认卡卡槽0IMSI
		}else{//第二张卡
			IMSI=getImsi2(context);
		}
		return IMSI;
	}

	/**
	 * Never returns null or empty: any failure gives the placeholder "000000". Only the second
	 * slot's own readers are asked, not the default subscriber id, which is slot 0's.
	 */
	public static String getImsi2(Context context){
		String imsi = null;
		try{
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); 
			Class[] paramTypes = new Class[]{Integer.TYPE};
			Integer cardIndexNumber = new Integer(1); 
			//1.getSubscriberIdGemini
			if (imsi == null || "".equals(imsi)) {
				try{
					Method subscriberIdMethod = tm.getClass().getDeclaredMethod("getSubscriberIdGemini", paramTypes);
					subscriberIdMethod.setAccessible(true);
					imsi = (String)subscriberIdMethod.invoke(tm, cardIndexNumber);
				}catch(Exception ex1){
					imsi = null;
				}
			}
			//2.PhoneFactory
			if (imsi == null || "".equals(imsi)) {
				try {
					String clzName = "com.android.internal.telephony.PhoneFactory"; 
					Class<?> clz = Class.forName(clzName); 
					Method method = clz.getMethod("getServiceName", String.class, int.class);
					// The service name returned for slot 1 is passed to getSystemService; a
					// missing class, a wrong type or a null manager all end in the catch.
					String spreadTmService = (String) method.invoke(clz, Context.TELEPHONY_SERVICE, 1);
					TelephonyManager tm2 = (TelephonyManager)context.getSystemService(spreadTmService);
					imsi = tm2.getSubscriberId();
				}catch (Exception e) {
					imsi = null;
				}
			}
			
			//3.getSimSerialNumber
			if (imsi == null || "".equals(imsi)) {
				try{
					// The last step calls the per-slot getSimSerialNumber(int) method of the
					// TelephonyManager implementation.
					Method serialNumberMethod = tm.getClass().getDeclaredMethod("getSimSerialNumber", paramTypes);
					serialNumberMethod.setAccessible(true);
					imsi = (String)serialNumberMethod.invoke(tm, cardIndexNumber);
				}catch(Exception ex2){
					imsi = null;
				}
			}
			if (imsi == null || "".equals(imsi)) {
				imsi = "000000";
			}
		}catch(Exception ex){
			imsi = "000000";
		}
		return imsi;
	}

	/**
	 * 获取默认短信卡卡槽 
	 * @param context
	 * @return 0:取卡槽1   1：取卡槽2   -1：获取失败
	 * 方法缺点误差最小，但适用机型少
	 */
	private static int getMTK(Context context) {
		// Each of the three index probes returns -1 when its hidden method does not exist, prints
		// any other failure, and returns the method's value unchecked.
		int index=-1;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);  
			Class<?> c = Class.forName("android.telephony.TelephonyManager");  
			Method m = c.getDeclaredMethod("getSmsDefaultSim");  
			m.setAccessible(true);  
			index = (Integer) m.invoke(tm); 
		} catch (NoSuchMethodException e) {  
		} catch (Exception e) {  
			e.printStackTrace();  
		}  
		return index;
	}

	
	private static int getSPR(Context context){
		int index=-1;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);  
			Class<?> c = Class.forName("android.telephony.TelephonyManager");  
			Method m = c.getDeclaredMethod("getDefaultDataPhoneId");  
			m.setAccessible(true);  
			index = (Integer) m.invoke(tm); 
		} catch (NoSuchMethodException e) {  
		} catch (Exception e) {  
			e.printStackTrace();  
		}
		return index;
	}


	/**
	 * Gets the SmsManager instance through its static getDefault, then calls
	 * getPreferredSmsSubscription on it; no Context is needed.
	 */
	private static int getGaotong(){
		int index=-1;
		try {
			Class<?> c = Class.forName("android.telephony.SmsManager");
			Method m = c.getDeclaredMethod("getDefault");  
			m.setAccessible(true);  
			Object  smsManager = m.invoke(null);  
			m = c.getDeclaredMethod("getPreferredSmsSubscription");  
			m.setAccessible(true);  
			index = (Integer) m.invoke(smsManager);  
		} catch (NoSuchMethodException e) {  
		} catch (Exception e) {  
			e.printStackTrace();  
		}  
		return index;
	}

	/**
	 * 获取本机号码
	 */
	public static String getPhoneNumber(Context mContext) {
		String number = "";
		try {
			TelephonyManager telManager = (TelephonyManager) mContext  
					.getSystemService(Context.TELEPHONY_SERVICE);  
			// A null line number becomes an empty string, and non-digits are then stripped, so
			// "+12 (34)" becomes "1234".
			number = (telManager.getLine1Number() == null) ? "" : telManager
					.getLine1Number();

			number = number != null ? filterUnNumber(number) : number;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				return "";
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return number;
	}
	/**
	 * 过滤非数字
	 *
	 * @return The String
	 */
	public static String filterUnNumber(String str) {
		// 只允数字
		String regEx = "[^0-9]";
		// 清除掉所有特殊字符
		Pattern p = Pattern.compile(regEx);
		return p.matcher(str).replaceAll("").trim();
	}

	/**
	 * 获取IMSI号
	 */
	public static String getImsi(Context mContext) {
		TelephonyManager telManager = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Maps a null subscriber id to an empty string, whereas getMainCardIMSI can return null.
		return telManager.getSubscriberId() == null ? "" : telManager
				.getSubscriberId();
	}

	/**
	 * 判断是否有SIM卡存在
	 */
	public static boolean isSimExists(Context mContext) {
		TelephonyManager telM = (TelephonyManager) mContext  
				.getSystemService(Context.TELEPHONY_SERVICE);  
		// Only the READY state counts as present, while getMccMncNumber accepts every state except
		// ABSENT.
		return TelephonyManager.SIM_STATE_READY == telM.getSimState();
	}

	/**
	 * 拥有此类中各种信息的实体,方便一次获取各种信息
	 */
	public static class SimEntity {
		/** IMSI信息 */
		String imsi;
		/** 手机号 */
		String phoneNumber;
		/** MCCMNC */
		int mccmnc;
		/** 运营商 */
		Operator operator;
		
		/**
		 * All lookups run synchronously in the constructor, including the reflective probes inside
		 * getMccMncNumber; the operator is resolved from the stored mccmnc rather than measured
		 * again.
		 */
		public SimEntity(Context context) {
			super();
			this.imsi = SimUtil.getImsi(context);
			this.phoneNumber = SimUtil.getPhoneNumber(context);
			this.mccmnc = SimUtil.getMccMncNumber(context);
			this.operator = Operator.getCurrentOperatorByMccMnc(context, this.mccmnc);
		}
		
		/**
		 * mccmnc is sent as decimal text, which is -1 when no code was read, and operator is sent
		 * as its numeric server id rather than its name.
		 */
		public Map<String,String> parseToParamsMap(){
			Map<String,String> params = new HashMap<String, String>();
			params.put("imsi", imsi);
			params.put("phone", phoneNumber);
			params.put("mccmnc", String.valueOf(mccmnc));
			params.put("operator", String.valueOf(operator.idInServer));
			return params;
		}
	}
}
