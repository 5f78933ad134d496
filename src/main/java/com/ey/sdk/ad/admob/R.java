package com.ey.sdk.ad.admob;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static int ad_action_blue = 2131165273;
        public static int ad_close = 2131165274;
        public static int ad_close_white = 2131165275;
        public static int ad_logo_gray = 2131165276;
        public static int ad_logo_white = 2131165277;
        public static int corner_action = 2131165360;
        public static int corner_float_layout = 2131165361;
        public static int corner_main_layout = 2131165362;
        public static int custom_ratingbar = 2131165363;
        public static int default_icon = 2131165364;
        public static int half_ad_bg = 2131165367;
        public static int ic_star_empty = 2131165377;
        public static int ic_star_full = 2131165378;
        public static int ic_star_half = 2131165379;
        public static int time_count_down = 2131165554;

        private drawable() {
        }
    }

    public final static class id {
        public static int icon_body_con = 2131230923;
        public static int native_ad_action = 2131231148;
        public static int native_ad_body = 2131231149;
        public static int native_ad_close = 2131231150;
        public static int native_ad_close_left = 2131231151;
        public static int native_ad_container = 2131231152;
        public static int native_ad_icon = 2131231153;
        public static int native_ad_logo = 2131231154;
        public static int native_ad_media = 2131231155;
        public static int native_ad_rating = 2131231156;
        public static int native_ad_title = 2131231157;
        public static int native_ad_top = 2131231158;
        public static int native_ad_view = 2131231159;
        public static int native_body_con = 2131231162;
        public static int native_dis_time = 2131231165;

        private id() {
        }
    }

    public static final class layout {
        public static int native_full_media_float = 2131427432;
        public static int native_half_media_top = 2131427433;
        public static int native_half_media_top_am = 2131427434;
        public static int native_half_media_top_mt = 2131427435;
        public static int native_half_media_top_site = 2131427436;

        private layout() {
        }
    }
}
