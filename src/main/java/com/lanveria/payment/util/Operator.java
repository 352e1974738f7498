/*
 * Maps a SIM's numeric MCC+MNC code to a carrier constant that carries a display name and the id
 * used by the server. A static block indexes every listed code into a SparseArray when the class
 * loads, so each lookup is a single get. Carriers without a server id of their own reuse
 * UnknownOperator's id, 9.
 */
package com.lanveria.payment.util;

import android.content.Context;
import android.util.SparseArray;

public enum Operator  {
	NoneSimCard(0, "无卡", 0),UnknownOperator(9, "未知运营商"),ChinaMobile(1, "中国移动", 46000, 46002, 46007),
	ChinaUnion(2, "中国联通", 46001, 46006),ChinaTelecom(3, "中国电信", 46003, 46005),TaiwanDaGeDa(4, "台湾大哥大", 46697),
	TaiwanYuanChuan(5, "远传电信", 46601),TaiwanWeiBao(6, "威宝电信", 46689),TaiwanYaTai(7, "亚太电信", 46605),
	/**
	 * Reading UnknownOperator.idInServer here works because that constant is declared, and
	 * therefore constructed, earlier.
	 */
	TaiwanZhongHua(8, "中华电信", 46692),MalaysiaMaxis(UnknownOperator.idInServer, "Maxis", 50212, 50217),
	MalaysiaCelcom(UnknownOperator.idInServer, "Celcom", 50213, 50219),MalaysiaDiGi(UnknownOperator.idInServer, "DiGi", 50210, 50216),
	ThailandAis(UnknownOperator.idInServer, "AIS", 52001, 52003, 52023),
	ThailandDtac(UnknownOperator.idInServer, "DTAC", 52005, 52018),ThailandTrueMove(UnknownOperator.idInServer, "TrueMove", 52004, 52099, 52000);

	/**
	 * If two constants listed the same code, put would keep the one declared later.
	 */
	private static SparseArray<Operator> mccmncMap = new SparseArray<Operator>();
    public final String operatorName;
    public final int idInServer;
    private final int[] mccmncNumbers;
    
    static {
        Operator[] operators = Operator.values();
        for(Operator op : operators) {
        	// NoneSimCard's listed code is 0, so a measured code of 0 maps to NoneSimCard rather
        	// than to UnknownOperator.
        	for(int mccmnc : op.mccmncNumbers) {
        		mccmncMap.put(mccmnc, op);
        	}
        }
    }
    
    private Operator(int idInServer, String operatorName, int... mccmncNumbers) {
    	this.idInServer = idInServer;
    	this.operatorName = operatorName;
    	this.mccmncNumbers = mccmncNumbers;
    }

	/**
	 * 根据手机状态自动获取当前运营商
	 * 
	 * @param context
	 * @return
	 */
	public static Operator getCurrentOperator(Context context) {
		return getCurrentOperatorByMccMnc(context, SimUtil.getMccMncNumber(context));
	}
	
	/**
	 * A non-null debug override takes precedence; otherwise a negative code, which SimUtil returns
	 * when no code was read, gives NoneSimCard, and any code not in the map gives UnknownOperator.
	 */
	public static Operator getCurrentOperatorByMccMnc(Context context, int mccmnc) {
		Operator operator;
		// 调试用的伪运营商
		if (BConstant.DEBUG_PSEUDO_OPERATOR_INDEX != null) {
			operator = getOperatorByServerId(BConstant.DEBUG_PSEUDO_OPERATOR_INDEX);
		}
		// 无SIM卡
		else if (mccmnc<0) {
			operator = NoneSimCard;
		}
		// 常规情况
		else {
			// 将用户mccmnc到operator的映射查找出来
			Operator fromMap = mccmncMap.get(mccmnc);
			operator = fromMap!=null ? fromMap : UnknownOperator; 
		}
		
		return operator;
	}

	/**
	 * 根据运营商数据库ID编号获取运营商枚举
	 * 
	 * @param index
	 * @return
	 */
	private static Operator getOperatorByServerId(int index) {
		// Scans in declaration order and returns the first match, so id 9 returns UnknownOperator
		// rather than the carriers that share that id; an unmatched id returns null.
		Operator[] operators = Operator.values();
		for (Operator operator : operators) {
			if (operator.idInServer == index) {
				return operator;
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return operatorName;
	}
}
