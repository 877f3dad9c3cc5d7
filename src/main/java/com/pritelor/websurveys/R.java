package com.pritelor.websurveys;

public final class R {
    private R() {}

    public static final class id {
        public static int content_layout = 2131296490;
        public static int divider = 2131296557;
        public static int layout_empty = 2131296850;
        public static int rl_content = 2131297129;
        public static int row = 2131297140;
        public static int rv_surveys = 2131297164;
        public static int tabs = 2131297288;
        public static int title = 2131297361;
        public static int view_pager = 2131297513;

        private id() {}
    }

    public static final class layout {
        public static int fragment_web_surveys = 2131493044;
        public static int fragment_web_surveys_list = 2131493045;
        public static int web_surveys_list_item = 2131493287;

        private layout() {}
    }

    public static final class string {
        public static int SEMANTICS_websurveys_completed_empty_subtitle = 2131886305;
        public static int SEMANTICS_websurveys_completed_empty_title = 2131886306;
        public static int SEMANTICS_websurveys_completed_tab_title = 2131886307;
        public static int SEMANTICS_websurveys_error_button_title = 2131886308;
        public static int SEMANTICS_websurveys_error_subtitle = 2131886309;
        public static int SEMANTICS_websurveys_error_title = 2131886310;
        public static int SEMANTICS_websurveys_login_button_title = 2131886311;
        public static int SEMANTICS_websurveys_login_subtitle = 2131886312;
        public static int SEMANTICS_websurveys_login_title = 2131886313;
        public static int SEMANTICS_websurveys_pending_empty_subtitle = 2131886314;
        public static int SEMANTICS_websurveys_pending_empty_title = 2131886315;
        public static int SEMANTICS_websurveys_pending_tab_title = 2131886316;

        private string() {}
    }
}
