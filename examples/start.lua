# Lua's side of a short session: timers, the start screen and a few dictionary answers.
set SystemTimer Id 7
set SystemTimer Time 500
call StartSystemTimer
wait 1000
call CloseStartScreen
set substringToLua substringToLua_parm {"lua_str":"abcdef","lua_str_len":4}
call substringToLua
dump substringToLua
call getNetworkType
dump networkType
call getMachineId
