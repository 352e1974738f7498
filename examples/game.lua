# Lua's side for Game's other codes: loading scene, download dialog, brightness, embedded web view,
# terms pages, dial, SMS list, Bluetooth share, unzip, install and update.
call CloseStartScreen
set showProgressDialog showProgressDialog_parm Dealing the cards
call ShowLoadingScene
show loading_scene_txt
call HideLoadingScene
show loading_scene_txt
set showDownloadFileDialog tips Downloading the new tables
call showDownloadFileDialog
show android:message
call closeDownloadFileDialog
show android:message
set changeBrightness changeBrightness_parm 0.4
call changeBrightness
# The embedded web view: a page, a second page, back twice (the second time Lua hears it cannot), a
# call into the page's JS, the page's call to Lua, then away with it.
set NewWebView NewWebView_parm {"x":40,"y":30,"width":400,"height":240,"url":"file:///android_asset/html/help.html","tip":""}
call NewWebView
show id_embed_webview
set SetWebViewUrl SetWebViewUrl_parm {"url":"file:///android_asset/html/service.html"}
call SetWebViewUrl
show id_embed_webview
call GoBackWebView
show id_embed_webview
call GoBackWebView
set callActJSRenderMethodByLua callActJSRenderMethodByLua_parm {"param":"{\"act\":1}"}
call callActJSRenderMethodByLua
show id_embed_webview
page ActWorker.send ["raise:500"]
call DelView
show id_embed_webview
set openWebPage openWebPage_parm ${server}/files/news.html
call openWebPage
# Terms pages: three on their own screen, one over the game; back closes each.
call openSecrecy
show lanveria_secrecy_webview
click lanveria_secrecy_backbtn
call openService
show lanveria_secrecy_webview
click lanveria_secrecy_backbtn
call openHelp
show lanveria_secrecy_webview
click lanveria_secrecy_backbtn
wait 1500
call showTermsOfService
show lanveria_secrecy_webview
click lanveria_secrecy_backbtn
show lanveria_secrecy_webview
set autoDial autoDial_parm 5550100
call autoDial
call openSMSList
call shareApkByBluetooth
set unZipFileForLua unZipFileForLua_parm {"zipFilePath":"examples/game.zip","destUnZipPath":"target/game-unzip/"}
call unZipFileForLua
wait 2000
set installAPK installAPK_parm /sdcard/game/new.apk
call installAPK
# Last: the update hands the download to the browser and closes the game.
set updateAPK updateAPK_parm ${server}/files/game.apk
call updateAPK
