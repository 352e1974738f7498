package com.lanveria.admobile;

public final class R {

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131034112;
        public static final int activity_vertical_margin = 2131034113;
    }

    public static final class drawable {
        public static final int com_facebook_close = 2130837567;
        public static final int ic_launcher = 2130837616;
    }

    public static final class id {
        public static final int com_facebook_login_activity_progress_bar = 2131296332;
    }

    public static final class layout {
        public static final int activity_main = 2130903040;
        public static final int com_facebook_login_activity_layout = 2130903049;
    }

    public static final class string {
        public static final int action_settings = 2131099649;
        public static final int app_name = 2131099648;
        public static final int com_facebook_choose_friends = 2131099666;
        public static final int com_facebook_dialogloginactivity_ok_button = 2131099651;
        public static final int com_facebook_internet_permission_error_message = 2131099670;
        public static final int com_facebook_internet_permission_error_title = 2131099669;
        public static final int com_facebook_loading = 2131099668;
        public static final int com_facebook_loginview_cancel_action = 2131099657;
        public static final int com_facebook_loginview_log_in_button = 2131099653;
        public static final int com_facebook_loginview_log_out_action = 2131099656;
        public static final int com_facebook_loginview_log_out_button = 2131099652;
        public static final int com_facebook_loginview_logged_in_as = 2131099654;
        public static final int com_facebook_loginview_logged_in_using_facebook = 2131099655;
        public static final int com_facebook_logo_content_description = 2131099658;
        public static final int com_facebook_nearby = 2131099667;
        public static final int com_facebook_picker_done_button_text = 2131099665;
        public static final int com_facebook_placepicker_subtitle_catetory_only_format = 2131099663;
        public static final int com_facebook_placepicker_subtitle_format = 2131099662;
        public static final int com_facebook_placepicker_subtitle_were_here_only_format = 2131099664;
        public static final int com_facebook_requesterror_password_changed = 2131099673;
        public static final int com_facebook_requesterror_permissions = 2131099675;
        public static final int com_facebook_requesterror_reconnect = 2131099674;
        public static final int com_facebook_requesterror_relogin = 2131099672;
        public static final int com_facebook_requesterror_web_login = 2131099671;
        public static final int com_facebook_usersettingsfragment_log_in_button = 2131099659;
        public static final int com_facebook_usersettingsfragment_logged_in = 2131099660;
        public static final int com_facebook_usersettingsfragment_not_logged_in = 2131099661;
        public static final int hello_world = 2131099650;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131165184;
        public static final int AppTheme = 2131165185;
    }
}
