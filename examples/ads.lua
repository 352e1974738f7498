# Lua's side of the ad reports, Facebook sign-in and push. The reports go to the stand-in ad
# server (server_url, config_url point at it); the server stores each one it takes.
set reportLanveriaAdEvent reportLanveriaAdEvent_parm {"server_url":"${server}/ad/report","config_url":"${server}/ad/config","event_type":"event_login","uid":"42","platform_uid":"fb-1001","lts_at":"1700000000","cli_verinfo":"1.0","cli_os":"android","gameTime":"35","sig":"a1b2c3"}
call reportLanveriaAdEvent
wait 2000
set reportLanveriaAdEvent reportLanveriaAdEvent_parm {"server_url":"${server}/ad/report","config_url":"${server}/ad/config","event_type":"event_pay","uid":"42","amount":"100","unit":"INR","pmode":"12","lts_at":"1700000100","gameTime":"120","sig":"d4e5f6"}
call reportLanveriaAdEvent
wait 2000
# The ad server goes down: this report stays in the queue ...
server down
set reportLanveriaAdEvent reportLanveriaAdEvent_parm {"server_url":"${server}/ad/report","config_url":"${server}/ad/config","event_type":"event_play","uid":"42","lts_at":"1700000200","gameTime":"300","sig":"0a0b0c"}
call reportLanveriaAdEvent
wait 2000
# ... and goes with the next send once the server is back.
server up
set reportLanveriaAdEvent reportLanveriaAdEvent_parm {"server_url":"${server}/ad/report","config_url":"${server}/ad/config","event_type":"event_custom","uid":"42","lts_at":"1700000300","gameTime":"420","sig":"0d0e0f"}
call reportLanveriaAdEvent
wait 2000
call facebookLogin
call facebookLogout
call getuiTurnOnPush
