package com.garleria.resource;

public final class R {
    public static final class color {
        public static final int action_color_blue = 2131099674;
        public static final int action_color_blue_half = 2131099675;
        public static final int action_color_green = 2131099676;
        public static final int action_color_green_half = 2131099677;
        public static final int ad_wall_color = 2131099678;
        public static final int apply_success = 2131099680;
        public static final int black_10 = 2131099687;
        public static final int black_100 = 2131099688;
        public static final int black_15 = 2131099689;
        public static final int black_20 = 2131099690;
        public static final int black_25 = 2131099691;
        public static final int black_30 = 2131099692;
        public static final int black_35 = 2131099693;
        public static final int black_40 = 2131099694;
        public static final int black_5 = 2131099695;
        public static final int black_50 = 2131099696;
        public static final int black_55 = 2131099697;
        public static final int black_60 = 2131099698;
        public static final int black_70 = 2131099699;
        public static final int black_75 = 2131099700;
        public static final int black_80 = 2131099701;
        public static final int black_90 = 2131099702;
        public static final int black_95 = 2131099703;
        public static final int bt_ad_blocker_download = 2131099710;
        public static final int bt_ad_blocker_download_press = 2131099711;
        public static final int bt_ad_download = 2131099712;
        public static final int bt_ad_download_press = 2131099713;
        public static final int colorAccent = 2131099721;
        public static final int colorPrimary = 2131099722;
        public static final int colorPrimaryDark = 2131099723;
        public static final int common_activity_white_bg = 2131099724;
        public static final int dialog_item_text_color = 2131099745;
        public static final int dialog_msg_text_color = 2131099746;
        public static final int dialog_title_color = 2131099747;
        public static final int dialog_window_background = 2131099748;
        public static final int empty = 2131099776;
        public static final int fab_sel = 2131099779;
        public static final int grey = 2131099783;
        public static final int main_color = 2131099786;
        public static final int quit_dialog_window_background = 2131099839;
        public static final int status_bar_color = 2131099846;
        public static final int store_action_bar_bg = 2131099847;
        public static final int store_layout_bg = 2131099855;
        public static final int store_tab_selected = 2131099858;
        public static final int store_tab_unselected = 2131099859;
        public static final int temp_noselect = 2131099868;
        public static final int temp_select = 2131099869;
        public static final int theme_color = 2131099870;
        public static final int toolbar_color = 2131099871;
        public static final int wait_color_exit = 2131099874;
        public static final int warning_bg = 2131099875;
        public static final int warning_content_color = 2131099876;
        public static final int warning_content_text = 2131099877;
        public static final int warning_icon_bg = 2131099878;
        public static final int warning_noti_black_dark = 2131099879;
        public static final int warning_noti_black_light = 2131099880;
        public static final int warning_orange = 2131099881;
        public static final int warning_red = 2131099882;
        public static final int warning_time_color = 2131099883;
        public static final int warning_yellow = 2131099884;
        public static final int weather_fragment_default_color = 2131099885;
        public static final int white = 2131099886;
        public static final int white_10 = 2131099887;
        public static final int white_100 = 2131099888;
        public static final int white_20 = 2131099889;
        public static final int white_30 = 2131099890;
        public static final int white_40 = 2131099891;
        public static final int white_50 = 2131099892;
        public static final int white_60 = 2131099893;
        public static final int white_70 = 2131099894;
        public static final int white_75 = 2131099895;
        public static final int white_80 = 2131099896;
        public static final int white_90 = 2131099897;
        public static final int white_95 = 2131099898;
        public static final int widget_click_zone_button_selctor = 2131099900;
        public static final int widget_click_zone_button_selctor_pressed_dark = 2131099901;
        public static final int widget_click_zone_button_selctor_pressed_light = 2131099902;

        private color() {
        }
    }
    
    public static final class integer {
        public static final int bjf4_ad_sdk_pingstart_app_id = 2131361795;
        public static final int bjf4_ad_sdk_pingstart_slot_id = 2131361796;

        private integer() {
        }
    }

    public static final class string {
        public static final int amazon_analytics_app_id = 2131624001;
        public static final int amazon_analytics_app_type = 2131624002;
        public static final int amazon_analytics_identity_pool_id = 2131624003;
        public static final int cancel = 2131624030;
        public static final int navigation_drawer_close = 2131624187;
        public static final int navigation_drawer_open = 2131624188;
        public static final int roboto_condensed = 2131624221;
        public static final int roboto_light = 2131624222;
        public static final int roboto_medium = 2131624223;
        public static final int roboto_regular = 2131624224;
        public static final int roboto_thin = 2131624225;
        public static final int setting_cancel = 2131624252;
        public static final int setting_home_locker_screen = 2131624255;
        public static final int setting_home_screen = 2131624256;
        public static final int setting_locker_screen = 2131624258;
        public static final int store_applied_tip = 2131624317;
        public static final int store_no_apply_tip = 2131624336;
        public static final int store_set_wallpaper = 2131624338;

        private string() {
        }
    }
}
