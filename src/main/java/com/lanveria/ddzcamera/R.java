package com.lanveria.ddzcamera;

public final class R {
    public static final class anim {
        public static final int light_anim = 0x7f040000;
        public static final int rotate_text = 0x7f040004;
        public static final int star_roate = 0x7f040005;
        public static final int star_scale_tobig = 0x7f040006;
        public static final int star_scale_tosmall = 0x7f040007;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f050000;
        public static final int activity_vertical_margin = 0x7f050001;
        public static final int width = 0x7f05004a;
    }
    public static final class drawable {
        public static final int blue_star = 0x7f020007;
        public static final int bottombar_s = 0x7f020008;
        public static final int btn_background_selector = 0x7f020013;
        public static final int btn_cancel_selector = 0x7f020014;
        public static final int btn_left_selector = 0x7f020015;
        public static final int btn_right_selector = 0x7f020016;
        public static final int btn_switch_selector = 0x7f020017;
        public static final int btn_takephoto_selector = 0x7f020018;
        public static final int buttonbg = 0x7f020019;
        public static final int buttonbg_click = 0x7f02001a;
        public static final int camera_bottombar = 0x7f02001c;
        public static final int camera_clip_point = 0x7f02001e;
        public static final int camera_frame = 0x7f02001f;
        public static final int camera_frame1 = 0x7f020020;
        public static final int camera_hat = 0x7f020021;
        public static final int camera_rotate_left = 0x7f020023;
        public static final int camera_rotate_left_press = 0x7f020024;
        public static final int camera_rotate_right = 0x7f020025;
        public static final int camera_rotate_right_press = 0x7f020026;
        public static final int camera_switch_click = 0x7f020028;
        public static final int camera_takephoto1 = 0x7f02002a;
        public static final int cancel_click = 0x7f02002c;
        public static final int cancelphoto = 0x7f02002d;
        public static final int check_false = 0x7f020031;
        public static final int check_true = 0x7f020032;
        public static final int checkbox_define_style = 0x7f020033;
        public static final int frame_point = 0x7f020069;
        public static final int frameoutbg = 0x7f02006a;
        public static final int ic_launcher = 0x7f020070;
        public static final int light01 = 0x7f020073;
        public static final int light02 = 0x7f020074;
        public static final int light03 = 0x7f020075;
        public static final int light04 = 0x7f020076;
        public static final int light05 = 0x7f020077;
        public static final int light06 = 0x7f020078;
        public static final int light07 = 0x7f020079;
        public static final int light08 = 0x7f02007a;
        public static final int light09 = 0x7f02007b;
        public static final int light10 = 0x7f02007c;
        public static final int light11 = 0x7f02007d;
        public static final int light12 = 0x7f02007e;
        public static final int loading = 0x7f020080;
        public static final int prize_arraw = 0x7f020098;
        public static final int prize_tip_frame = 0x7f020099;
        public static final int purple_star = 0x7f02009a;
        public static final int seekbar_bg = 0x7f0200a0;
        public static final int seekbar_btn = 0x7f0200a1;
        public static final int seekbar_define_style = 0x7f0200a2;
        public static final int seekbar_progressive = 0x7f0200a3;
        public static final int seekbar_thumb = 0x7f0200a4;
        public static final int seekbar_unchoosed = 0x7f0200a5;
        public static final int star = 0x7f0200ac;
        public static final int switchcamera = 0x7f0200af;
        public static final int takephoto1 = 0x7f0200b0;
        public static final int takephoto_click = 0x7f0200b1;
        public static final int tips_frame = 0x7f0200b2;
    }
    public static final class id {
        public static final int backbtn = 0x7f09006a;
        public static final int beauty_progress = 0x7f090071;
        public static final int blackframe = 0x7f090042;
        public static final int bright_progress = 0x7f090072;
        public static final int camera_surfaceview = 0x7f090041;
        public static final int cb_beauty = 0x7f09006c;
        public static final int cb_text = 0x7f09006d;
        public static final int first_takephoto_prize_arraw = 0x7f090048;
        public static final int first_takephoto_prize_layout = 0x7f090047;
        public static final int frameAnim = 0x7f090066;
        public static final int img = 0x7f090065;
        public static final int imgAnim = 0x7f090073;
        public static final int mopi_op_area = 0x7f090070;
        public static final int op_cancel = 0x7f090046;
        public static final int op_layout = 0x7f090069;
        public static final int op_switch_model = 0x7f090044;
        public static final int op_takephotos = 0x7f090045;
        public static final int prize_arraw = 0x7f09006e;
        public static final int prize_tip_text = 0x7f090049;
        public static final int rootView = 0x7f090064;
        public static final int rotate_left = 0x7f090067;
        public static final int rotate_right = 0x7f090068;
        public static final int rz_prize_text = 0x7f09006f;
        public static final int takephotos_area = 0x7f090043;
        public static final int tips = 0x7f090074;
        public static final int useBtn = 0x7f09006b;
    }
    public static final class layout {
        public static final int camera = 0x7f030007;
        public static final int cutpicture_portrait = 0x7f030017;
        public static final int loading = 0x7f03001d;
        public static final int main = 0x7f030021;
        public static final int toast = 0x7f03002a;
    }
    public static final class string {
        public static final int action_settings = 0x7f060001;
        public static final int app_name = 0x7f060000;
        public static final int hello_world = 0x7f060002;
        public static final int prize_num = 0x7f06004b;
        public static final int rezheng_prize_num = 0x7f06004c;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f070000;
        public static final int AppTheme = 0x7f070001;
    }
}
