# Pictures from Lua. Run with native graphics:
#   mvn -q -B test -Dtest=GameLauncher -Dlua=examples/image.lua -Drobolectric.graphicsMode=NATIVE
# UploadImage (810): the picker answers with the host's photo; it is kept in the game's picture
# folder and Lua gets its Name and the Url it gave.
answer ok
set UploadImage mid 1001
set UploadImage token t0k3n
set UploadImage Api head
set UploadImage Url ${server}/upload/head
call UploadImage
ls ${images}
# UploadHeadImage (813): the camera takes the head, the server stores it, Lua gets the clicks,
# Name, the server's answer (Info) and isUploadSuccess.
set UploadHeadImage UploadHeadImage_parm {"url":"${server}/upload/head","mid":"1001","token":"t0k3n","imagePath":"${images}","isFirst":true,"firstAward":5000,"isConfirm":false,"confirmAward":15000,"camera_degree":-1,"crop_degree":-1}
call UploadHeadImage
pause 2000
click op_takephotos
wait 3000
pause 600
click useBtn
wait 3000
ls ${folder}
# Once more without a token: the server refuses, the camera says so and stays, Lua hears nothing;
# when the user leaves the camera, Lua hears the clicks with isUploadSuccess 0.
set UploadHeadImage UploadHeadImage_parm {"url":"${server}/upload/head","mid":"1001","token":"","imagePath":"${images}","isFirst":false,"firstAward":5000,"isConfirm":true,"confirmAward":15000,"camera_degree":-1,"crop_degree":-1}
call UploadHeadImage
pause 2000
click op_takephotos
wait 3000
pause 600
click useBtn
wait 3000
toast
back
pause 2000
click op_cancel
ls ${folder}
