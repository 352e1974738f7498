# Lua's side of the shop: initialise the pay library against the stand-in pay server, open the
# goods screen, use the chips filter, tap Buy, pick another pay mode, and show what the screen lists.
set initUnipay initUnipay_parm {"sid":"7","appid":"1001","sitemid":"u42","mid":"42","isFirstPay":"1","gameVersion":"1.0","payCnHost":"${server}/","goodsApi":"${server}/goods?sid=%s&appid=%s&pmode=%s"}
call initUnipay
wait 2000
call showUnipayScene
wait 2000
show type_list
show good_list
click btn_game_coin
show good_list
click button_buy
wait 2000
toast
item type_list 2
wait 2000
show good_list
click unipay_cancel_button
