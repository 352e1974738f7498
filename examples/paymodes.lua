# Lua's side of the pay modes, each from the goods screen: MyCard (11), Taiwan SMS (197) with its
# statistics, Easy2Pay (161) on a Malaysian SIM, and on an Indonesian SIM a mode the library does
# not support (MOL, 153) and the web cashier (MIMOPAY, 205), whose page the script plays.
set initUnipay initUnipay_parm {"sid":"7","appid":"1001","sitemid":"u42","mid":"42","isFirstPay":"1","gameVersion":"1.0","payCnHost":"${server}/","goodsApi":"${server}/goods?sid=%s&appid=%s&pmode=%s"}
call initUnipay
wait 2000
call showUnipayScene
wait 2000
show type_list
# MyCard: the card form and its goods; no card number, a wrong password, then a good card
item type_list 1
wait 2000
show text1
show text2
click chuzhibutton
toast
type card_number MC7000000001
type card_password 1111
click chuzhibutton
wait 2000
toast
type card_password 4821
click chuzhibutton
wait 2000
toast
# Taiwan SMS: the SMS order, the SMS and its sent report, the callback, the statistics
item type_list 2
wait 2000
show good_list
click button_buy
wait 3000
toast
click unipay_cancel_button
# Easy2Pay on a Maxis SIM (Malaysia): only Maxis's price points, the SMS built from operator and amount
sim 502120123456789
call initUnipay
wait 2000
call showUnipayScene
wait 2000
show type_list
show good_list
click button_buy
wait 3000
toast
click unipay_cancel_button
# An Indonesian SIM: MOL is not supported; MIMOPAY opens the web cashier
sim 510100123456789
call initUnipay
wait 2000
call showUnipayScene
wait 2000
show type_list
show good_list
click button_buy
toast
item type_list 1
wait 2000
page
page ByPayment.getParameter [""]
page ByPayment.requestGetOrder ["${server}/payment/create","{\"pmode\":\"205\"}","onOrder","onFail",true]
wait 2000
page
page ByPayment.onOrderCreated ["205","100003"]
page ByPayment.finishOrder ["205","100003"]
page ByPayment.success [null,"100003"]
toast
page ByPayment.exit []
click unipay_cancel_button
