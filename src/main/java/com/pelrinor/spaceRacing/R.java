package com.pelrinor.spaceRacing;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static int loading = 2131165380;
        public static int loading_slogan = 2131165381;
        public static int splash = 2131165551;
        public static int splash_slogan = 2131165552;
        public static int ug_app_icon = 2131165650;

        private drawable() {
        }
    }

    public static final class string {
        public static int app_name = 2131689503;
        public static int com_google_firebase_crashlytics_mapping_file_id = 2131689525;
        public static int gcm_defaultSenderId = 2131689568;
        public static int google_api_key = 2131689570;
        public static int google_app_id = 2131689571;
        public static int google_crash_reporting_api_key = 2131689572;
        public static int google_storage_bucket = 2131689573;
        public static int project_id = 2131689638;
        public static int ug_channel_app_name = 2131689774;

        private string() {
        }
    }

    public static final class style {
        public static int SloganSplashStyle = 2131755199;

        private style() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;

        private mipmap() {
        }
    }
}
