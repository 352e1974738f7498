# Lua's side of a session with the engine-core jobs (README: "Start").
# Timers and the start screen
set SystemTimer Id 7
set SystemTimer Time 500
call StartSystemTimer
wait 1000
set preloadSound preloadSound_parm {"music":["bgm.ogg"],"effect":["card.ogg","win.ogg"]}
call preloadSound
wait 1000
# Dictionary answers
set substringToLua substringToLua_parm {"lua_str":"abcdef","lua_str_len":4}
call substringToLua
dump substringToLua
set syncUnBase64UngzipCheckJsonFormatForLua syncUnBase64UngzipCheckJsonFormatForLua_parm {"content":"H4sIAAAAAAACA6tWSk4sSilWsoo21jHXMTSMrQUA3Y5A1xIAAAA="}
call syncUnBase64UngzipCheckJsonFormatForLua
call getNetworkType
dump networkType
call initLocalInfoForLua
call getLocalMacAddressForLua
call getNetWorkTypeForLua
call getTotalMemoryInfosForLua
call getSDCardStateForLua
call getInternalUpdatePathForLua
call isAndroidBluetoothAppExistForLua
dump TerminalInfoTable
# Device
call getMachineId
call sendSmsByGetNewPW
call getPhoneInfo
call GetNetworkAvailability
call GetNetworkActivity
call GetBatteryLevel
call getMemory
call DeviceShake
set sendSmsByRegister sendSmsByRegister_parm {"toPhone":"56789","smsContext":"REG 1234"}
call sendSmsByRegister
contact Asha 9876500001
contact Ravi 9876500002
call getContacts
wait 1000
set setBankruptAllowanceAlarm setBankruptAllowanceAlarm_parm {"tips":"Chips waiting","title":"Bankrupt allowance","content":"Come back for free chips","delayMillis":2000}
call setBankruptAllowanceAlarm
wait 3000
set umengEvent umengEvent_parm {"eventId":"OpenShop"}
call umengEvent
set umengError umengError_parm {"errContext":"attempt to index nil"}
call umengError
# Files
set DownloadImage Url ${server}/files/avatar.png
set DownloadImage Name avatar_copy
call getInternalUpdatePathForLua
call PatchUpdateDir
dump patchUpdate
set DownloadImage Path ${patchUpdate.dir}
call DownloadImage
wait 2000
set DownloadHeadImage DownloadHeadImage_parm {"Url":"${server}/files/avatar.png","Name":"head_1","Path":"${patchUpdate.dir}"}
call DownloadHeadImage
wait 2000
set downloadFile downloadFile_parm {"loadUrl":"${server}/files/old.apk","savePath":"${patchUpdate.dir}old.apk"}
call downloadFile
wait 2000
set downloadFile downloadFile_parm {"loadUrl":"${server}/files/new.patch","savePath":"${patchUpdate.dir}new.patch"}
call downloadFile
wait 2000
set uploadDumpFile uploadDumpFile_parm {"url":"${server}/files/dump_1.txt","filePath":"${patchUpdate.dir}new.patch"}
call uploadDumpFile
wait 2000
# Patch update: old.apk + new.patch -> new.apk, checked against its MD5, then installed
set patchUpdate oldApkPath ${patchUpdate.dir}old.apk
set patchUpdate patchPath ${patchUpdate.dir}new.patch
set patchUpdate newApkPath ${patchUpdate.dir}new.apk
set patchUpdate md5 f34249690bcdc6fdc79a6ba21eabb70f
call MergeNewApk
wait 2000
call VerifyMD5
wait 2000
call PatchApkInstall
