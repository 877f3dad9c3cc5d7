package com.pritelor.share;

public final class R {
    private R() {}

    public static final class color {
        public static int share_app_info = 2131100912;
        public static int share_card_bg = 2131100913;
        public static int share_card_border = 2131100914;
        public static int share_preview_bg = 2131100915;
        public static int share_shadow = 2131100916;
        public static int share_subtitle = 2131100917;
        public static int share_thumbnail_bg = 2131100918;
        public static int share_title = 2131100919;

        private color() {}
    }

    public static final class dimen {
        public static int share_image_max_size = 2131166261;

        private dimen() {}
    }

    public static final class drawable {
        public static int ic_share_action = 2131231146;
        public static int ic_share_thumbnail_placeholder = 2131231148;

        private drawable() {}
    }

    public static final class id {
        public static int iv_preview = 2131296834;
        public static int share_button = 2131297213;
        public static int tv_preview = 2131297436;

        private id() {}
    }

    public static final class layout {
        public static int fragment_share_preview = 2131493035;

        private layout() {}
    }

    public static final class string {
        public static int CONFIG_session_share_fallback_base_url = 2131886099;
        public static int SEMANTICS_action_share_subtitle = 2131886124;
        public static int SEMANTICS_session_share_msg_body = 2131886285;
        public static int action_preview_empty = 2131886358;
        public static int action_preview_error = 2131886359;
        public static int share_preview = 2131887316;
        public static int share_time_display = 2131887317;
        public static int share_time_full = 2131887318;
        public static int share_time_partial = 2131887319;
        public static int share_version = 2131887320;

        private string() {}
    }
}
