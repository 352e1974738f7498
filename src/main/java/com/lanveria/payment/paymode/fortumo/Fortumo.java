/*
 * Starts FortumoPayActivity, passing the product name, server id and app secret taken from
 * paramMap. If the map is null or lacks either key, it only shows a short toast. The callback is
 * not invoked in this class either way.
 */
package com.lanveria.payment.paymode.fortumo;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.lanveria.payment.pay.interfaces.LanveriaPayable;
import com.lanveria.payment.pay.interfaces.ByPayCallback;
import com.lanveria.payment.util.BDebug;

import java.util.HashMap;

public class Fortumo implements LanveriaPayable {
	private Context mContext;

	public Fortumo(Context context) {
		mContext = context;
	}

	@Override
	public void doLanveriaPayment(String orderName, final String orderDesc, final HashMap<String, String> paramMap, final ByPayCallback callback) {
		BDebug.i("Fortumo", String.valueOf(paramMap));
		// Only serverid and appsecret are required here. The product name comes from the "ORDER"
		// key, which is not checked.
		if(paramMap != null && paramMap.containsKey("serverid") && paramMap.containsKey("appsecret")){
			Intent i = new Intent(mContext, FortumoPayActivity.class);
			i.putExtra("productName", paramMap.get("ORDER"));
			i.putExtra("serverId", paramMap.get("serverid"));
			i.putExtra("appSecret", paramMap.get("appsecret"));
			mContext.startActivity(i);
		}else{
			Toast.makeText(mContext, "Fortumo serverId或appSecret为空", Toast.LENGTH_SHORT).show();
		}
		
	}
	 
	
}
