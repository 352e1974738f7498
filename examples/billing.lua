# Lua's side of billing: Google checkout from the goods screen's Buy and from Lua
# (startIapGoogleCheckout), an order the pay server answers without a Google Play item, and the
# channel pays. Google Play and the channels' SDKs are stand-ins that answer unpaid.
set initUnipay initUnipay_parm {"sid":"7","appid":"1001","sitemid":"u42","mid":"42","isFirstPay":"1","gameVersion":"1.0","payCnHost":"${server}/","goodsApi":"${server}/goods?sid=%s&appid=%s&pmode=%s"}
call initUnipay
wait 2000
call showUnipayScene
wait 2000
show good_list
# Buy the first goods (1,000 chips) with Google Play: order, purchase screen, unpaid.
click button_buy
wait 2000
toast
# Fortumo: picking it pays its goods by SMS pay; the order reply names the Fortumo service.
item type_list 3
wait 2000
toast
click unipay_cancel_button
# Lua's own Google checkout of the 6,000 chips: Lua hears googlecheckout failed.
set startIapGoogleCheckout startIapGoogleCheckout_parm {"productId":"102","amt":"4.99","ptype":"0","pmode":"12","desc":"6,000 chips"}
call startIapGoogleCheckout
wait 2000
toast
dump googlecheckout
# Goods the pay server has no Google Play item for: its order reply lacks PAYCONFID.
set startIapGoogleCheckout startIapGoogleCheckout_parm {"productId":"121","amt":"50","ptype":"0","pmode":"12","desc":"1,500 chips"}
call startIapGoogleCheckout
wait 2000
toast
# The channel pays: Alipay (714) and WeChat Pay (723) answer unpaid under IAPPayInfo.
set IAPPayInfo json_data {"order":"A1001","amt":"6","desc":"6,000 chips"}
call StartAlixPay
call StartWeiXinPay
dump IAPPayInfo
