# The head-photo camera, started from Lua (UploadHeadImage, code 813). Run with native graphics:
#   mvn -q -B test -Dtest=GameLauncher -Dlua=examples/camera.lua -Drobolectric.graphicsMode=NATIVE
set UploadHeadImage UploadHeadImage_parm {"url":"${server}/upload/head","mid":"1001","token":"t0k3n","imagePath":"${images}","isFirst":true,"firstAward":5000,"isConfirm":false,"confirmAward":15000,"camera_degree":-1,"crop_degree":-1}
call UploadHeadImage
# The camera: switch to the back camera, then shoot; the crop screen opens on the photo.
pause 2000
click op_switch_model
pause 2000
click op_takephotos
wait 3000
# The crop screen: turn left and right, beautify off and on, brighter, then retake.
pause 600
click rotate_left
pause 600
click rotate_right
click cb_text
click cb_text
seek bright_progress 180
pause 600
click backbtn
# Shoot again and use the photo: the upload shows its progress, then the camera closes.
pause 2000
click op_takephotos
wait 3000
pause 600
click useBtn
wait 3000
toast
ls ${images}
# Open it again and cancel: Lua hears the clicks, without a photo.
call UploadHeadImage
pause 2000
click op_cancel
