/*
 * Stand-in for the pay channels' SDKs that Lua starts with StartMobilePay (710) to StartWeiXinPay
 * (723): China Mobile, HuaJian, WO+, China Telecom, Alipay, UnionPay, QianChi, HuaFuBao, MM
 * billing, ZhiYi, FMM, MM weak-online billing and WeChat Pay. None of them is in the tree or can
 * be had. Every pay is answered unpaid: Lua hears IAPPayInfo failed (CallResult 1).
 */
package com.lanveria.channelpay;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.enginetcp.Game;

public class ChannelPay {
    /** Pays what payInfo (Lua's IAPPayInfo JSON) asks through the channel of that message code. */
    public static void pay(int code, String payInfo) {
        System.out.println("channel pay " + code + " " + payInfo + ": unpaid");
        Game.mActivity.runOnLuaThread(new Runnable() {
            public void run() {
                HandlerManager.getHandlerManager().luaCallEventFail(HandlerManager.kIapPayInfo, null);
            }
        });
    }
}
