package com.meldalio.digitalx;

public final class R {
    private R() {
        // no-op
    }

    public static final class bool {

        private bool() {
            // no-op
        }

        public static int CONFIG_access_restriction_user_roles_enabled = 0x7f050000;

        public static int CONFIG_details_enable_blurred_bg = 0x7f050001;

        public static int CONFIG_multi_db_picker = 0x7f050002;

        public static int CONFIG_show_side_menu_pid_icon = 0x7f050008;

        public static int CONFIG_user_profile_blurred_bg_enabled = 0x7f050009;

        public static int analytics_is_enabled_setting_default = 0x7f05000f;
    }

    public static final class color {

        private color() {
            // no-op
        }

        public static int action_color = 0x7f06001b;
        public static int action_disabled_icon_color = 0x7f06001c;
        public static int action_disabled_text_color = 0x7f06001d;
        public static int action_pending_color = 0x7f06001f;
        public static int action_placeholder_color = 0x7f060020;
        public static int action_progress_color = 0x7f060022;
        public static int action_row_overflow_color = 0x7f060023;
        public static int action_selected_text_color = 0x7f060024;
        public static int actionbar_bg = 0x7f060025;
        public static int actionbar_icon = 0x7f060026;
        public static int actionbar_textColor = 0x7f060028;
        public static int add_tags_divider = 0x7f060034;
        public static int agenda_gap_cell_action_font_color = 0x7f060035;
        public static int agenda_gap_cell_border_color = 0x7f060036;
        public static int agenda_gap_cell_color = 0x7f060037;
        public static int agenda_gap_subtitle_font_color = 0x7f060038;
        public static int agenda_gap_time_font_color = 0x7f060039;
        public static int agenda_gap_title_font_color = 0x7f06003a;
        public static int app_icon_background = 0x7f06003d;
        public static int attendee_direct_message_badge_textColor = 0x7f06003f;
        public static int attendee_direct_message_left = 0x7f060040;
        public static int attendee_direct_message_right = 0x7f060042;
        public static int blackColors = 0x7f06005d;
        public static int blue_ics_light = 0x7f060060;
        public static int bottombar_bgColor = 0x7f060061;
        public static int bottombar_strokeColor = 0x7f060062;
        public static int bottombar_textColor = 0x7f060063;

        public static int chat_bg = 0x7f06007b;
        public static int chat_bubble_actionable_bg = 0x7f06007c;
        public static int chat_bubble_actionable_textColor = 0x7f06007d;
        public static int chat_bubble_bg = 0x7f06007e;
        public static int chat_bubble_textColor = 0x7f06007f;
        public static int chat_bubble_user_bg = 0x7f060080;
        public static int chat_bubble_user_textColor = 0x7f060081;
        public static int clearColors = 0x7f060082;
        public static int colorAccent = 0x7f060083;
        public static int darkGreyColor = 0x7f06009a;
        public static int deep_map_topbar_bgColor = 0x7f06009d;
        public static int default_btn_secondary_text_color = 0x7f0600c2;
        public static int default_btn_text_color = 0x7f0600c3;
        public static int default_main_bg = 0x7f0600c9;
        public static int default_text_color = 0x7f0600ca;
        public static int detail_header_thumb_padding = 0x7f0600f5;
        public static int details_bg = 0x7f0600f6;
        public static int details_blurred_bg = 0x7f0600f7;
        public static int details_default_btn_text_color = 0x7f0600f8;
        public static int details_description_row_title_textColor = 0x7f0600f9;
        public static int details_favorite_add_bg = 0x7f0600fd;
        public static int details_header_bg = 0x7f0600fe;
        public static int details_header_subtitle_textColor = 0x7f0600ff;
        public static int details_header_textColor = 0x7f060100;
        public static int details_list_line_normal = 0x7f060101;
        public static int details_list_line_pressed = 0x7f060102;
        public static int details_section_header_textColor = 0x7f060106;
        public static int details_section_header_underlineColor = 0x7f060107;
        public static int details_tabpageindicator_bg = 0x7f060108;
        public static int details_tabpageindicator_color_normal = 0x7f060109;
        public static int details_tabpageindicator_color_selected = 0x7f06010a;
        public static int details_tabpageindicator_tab_bg_normal = 0x7f06010b;
        public static int details_tabpageindicator_tab_bg_pressed = 0x7f06010c;
        public static int details_tabpageindicator_tab_bg_selected = 0x7f06010d;
        public static int details_tabpageindicator_underline = 0x7f06010e;
        public static int discover_container_background_color = 0x7f060113;
        public static int discover_container_show_more_button_text_color = 0x7f060114;
        public static int discover_container_subtitle_text_color = 0x7f060115;
        public static int discover_container_title_text_color = 0x7f060116;
        public static int discover_date_header_text_color = 0x7f060117;
        public static int discover_empty_button_background_color = 0x7f060119;
        public static int discover_empty_button_text_color = 0x7f06011a;
        public static int discover_expanded_view_close_button_tint_color = 0x7f060120;
        public static int discover_quick_links_font_color = 0x7f060124;
        public static int discover_session_bottom_divider_color = 0x7f060125;
        public static int discover_welcome_button_background_color = 0x7f060126;
        public static int discover_welcome_button_text_color = 0x7f060127;
        public static int discover_welcome_subtitle_text_color = 0x7f060128;
        public static int discover_welcome_title_text_color = 0x7f060129;
        public static int divider_line = 0x7f06012c;
        public static int edit_details_header_textColor = 0x7f060137;

        public static int event_row_highlight = 0x7f06013c;

        public static int filter_icon_on_color = 0x7f06013d;
        public static int filter_list_item_text_color = 0x7f06013e;
        public static int filter_show_sessions_button_bg_color = 0x7f06013f;

        public static int filters_background_color = 0x7f060142;
        public static int filters_close_button_color = 0x7f060146;

        public static int filters_expander_color = 0x7f060149;

        public static int filters_handle_border_color = 0x7f06014c;

        public static int filters_list_item_selected_color = 0x7f06014e;

        public static int filters_list_item_unselected_color = 0x7f060150;

        public static int filters_navbar_title_color = 0x7f060152;

        public static int filters_pill_count_text_color = 0x7f060153;

        public static int filters_pill_selected_bg_color = 0x7f060154;

        public static int filters_pill_selected_border_color = 0x7f060155;

        public static int filters_pill_selected_text_color = 0x7f060156;

        public static int filters_pill_unselected_border_color = 0x7f060158;

        public static int filters_pill_unselected_text_color = 0x7f060159;

        public static int filters_reset_text_color = 0x7f06015b;

        public static int filters_section_header_text_color = 0x7f06015e;
        public static int filters_slider_selected_range_color = 0x7f060164;

        public static int filters_time_slider_font_color = 0x7f060167;
        public static int filters_time_slider_line_color_bottom = 0x7f060168;

        public static int filters_time_slider_line_color_top = 0x7f060169;

        public static int game_action_count_badge_bgColor = 0x7f06016c;
        public static int game_action_count_badge_textColor = 0x7f06016e;

        public static int game_action_details_children_bg = 0x7f06016f;

        public static int game_action_details_description = 0x7f060170;

        public static int game_action_details_label = 0x7f060171;

        public static int game_action_details_value_points = 0x7f060172;

        public static int game_action_label_textColor = 0x7f060173;

        public static int game_header_bgColor = 0x7f060179;
        public static int game_header_roundedBorderColor = 0x7f06017a;

        public static int game_header_textColor = 0x7f06017f;

        public static int game_instructions_text_color = 0x7f060180;

        public static int game_leaderboard_first_bg = 0x7f060181;

        public static int game_leaderboard_me_bgColor = 0x7f060182;

        public static int game_leaderboard_me_textColor = 0x7f060183;

        public static int game_leaderboard_second_bg = 0x7f060184;
        public static int game_leaderboard_third_bg = 0x7f060185;

        public static int game_primary_text_color = 0x7f060188;

        public static int game_rules_bgColor = 0x7f060189;

        public static int header_matches_title = 0x7f06018c;

        public static int interest_action_icon_off_color = 0x7f060192;
        public static int interest_action_icon_on_color = 0x7f060193;

        public static int introStatusBar = 0x7f060197;
        public static int intro_desc_textColor = 0x7f06019c;
        public static int intro_indicator_fillColor = 0x7f06019d;
        public static int intro_indicator_strokeColor = 0x7f06019e;
        public static int intro_title_textColor = 0x7f06019f;
        public static int lightGreyColor = 0x7f0601a0;
        public static int lightblueColor = 0x7f0601a2;

        public static int list_line_normal = 0x7f0601ae;
        public static int list_line_pressed = 0x7f0601af;

        public static int match_tag_bg_placeholder = 0x7f06035e;

        public static int mediumGreyColor = 0x7f060401;

        public static int meetings_item_background_color = 0x7f060403;
        public static int meetings_item_date_text_color = 0x7f060404;
        public static int meetings_item_state_text_color = 0x7f060405;
        public static int meetings_item_subtitle_text_color = 0x7f060406;
        public static int meetings_item_title_text_color = 0x7f060407;
        public static int meetings_item_venue_title_text_color = 0x7f060408;

        public static int meg_list_background = 0x7f060409;
        public static int meg_list_tab_bg_normal = 0x7f06040a;

        public static int meg_list_tab_bg_pressed = 0x7f06040b;
        public static int meg_list_tab_bg_selected = 0x7f06040c;

        public static int menudrawer_badge_bg = 0x7f060417;
        public static int menudrawer_badge_textColor = 0x7f060418;

        public static int menudrawer_divider = 0x7f06041a;
        public static int menudrawer_header_bg = 0x7f06041b;
        public static int menudrawer_header_textColor = 0x7f06041c;
        public static int menudrawer_iconColor = 0x7f06041d;
        public static int menudrawer_pid_bg = 0x7f06041e;
        public static int menudrawer_pid_textColor = 0x7f06041f;
        public static int menudrawer_textColor = 0x7f060421;
        public static int message_text_box_bg_color = 0x7f060422;

        public static int my_profile_add_lead_bg = 0x7f06045a;
        public static int my_profile_default = 0x7f06045b;
        public static int my_profile_header_border_color = 0x7f06045c;
        public static int my_profile_header_subtitle_textColor = 0x7f06045d;
        public static int my_profile_header_textColor = 0x7f06045e;
        public static int my_profile_inbox_bg = 0x7f060460;
        public static int my_profile_leads_bg = 0x7f060461;
        public static int my_profile_notes_bg = 0x7f060462;

        public static int my_profile_settings_bg = 0x7f060465;

        public static int my_profile_tile_badge_count_bgColor = 0x7f060466;
        public static int my_profile_tile_badge_count_textColor = 0x7f060467;
        public static int my_profile_tile_textColor = 0x7f060468;

        public static int notes_hint_color = 0x7f06046c;

        public static int primaryColor = 0x7f060470;
        public static int primaryTextColor = 0x7f060471;
        public static int psn_attendee_header = 0x7f06047a;
        public static int psn_attendee_timer = 0x7f06047b;
        public static int psn_fab_create = 0x7f06047c;
        public static int psn_fab_create_pressed = 0x7f06047d;

        public static int psn_like_text_color = 0x7f06047e;

        public static int psn_message_comment_bg = 0x7f06047f;
        public static int psn_message_divider_color = 0x7f060480;
        public static int psn_network_message_textColor = 0x7f060481;
        public static int psn_post_et_message_text_color = 0x7f060482;
        public static int psn_post_et_message_text_hint_color = 0x7f060483;
        public static int psn_post_ll_tips_text_color = 0x7f060484;
        public static int psn_post_message_add_photo = 0x7f060485;
        public static int psn_post_message_add_photo_pressed = 0x7f060486;

        public static int psn_preview_message_background_color = 0x7f060488;

        public static int psn_preview_message_text_color = 0x7f060489;

        public static int psn_tag_color = 0x7f06048a;

        public static int push_inbox_message_unread_indicator_color = 0x7f06048b;

        public static int registration_disabled_on_primary = 0x7f06048d;
        public static int registration_disabled_primary = 0x7f06048e;
        public static int registration_on_primary = 0x7f06048f;
        public static int registration_primary = 0x7f060490;

        public static int row_subtitle_textColor = 0x7f060496;
        public static int row_title_textColor = 0x7f060497;

        public static int schedule_filter_section_header_textColor = 0x7f060498;

        public static int schedule_filters_button_active_color = 0x7f060499;
        public static int schedule_filters_button_background_color = 0x7f06049a;
        public static int schedule_filters_button_text_color = 0x7f06049d;

        public static int schedule_tab_background_color = 0x7f06049e;
        public static int schedule_tab_border_color = 0x7f06049f;

        public static int schedule_tab_selected_background_color = 0x7f0604a1;
        public static int schedule_tab_selected_text_color = 0x7f0604a2;
        public static int schedule_tab_unselected_background_color = 0x7f0604a3;
        public static int schedule_tab_unselected_text_color = 0x7f0604a4;

        public static int schedule_v2_actions_divider_color = 0x7f0604a5;
        public static int schedule_v2_bg_color = 0x7f0604a6;
        public static int schedule_v2_calendar_bg_color = 0x7f0604a7;
        public static int schedule_v2_calendar_divider_color = 0x7f0604a8;
        public static int schedule_v2_calendar_selected_day_color = 0x7f0604a9;
        public static int schedule_v2_calendar_selected_day_text_color = 0x7f0604aa;
        public static int schedule_v2_calendar_unavailable_text_color = 0x7f0604ab;
        public static int schedule_v2_calendar_unselected_day_text_color = 0x7f0604ac;

        public static int schedule_v2_empty_day_subtitle_color = 0x7f0604af;
        public static int schedule_v2_empty_day_title_color = 0x7f0604b0;
        public static int schedule_v2_empty_page_image_tint_color = 0x7f0604b1;
        public static int schedule_v2_featured_session_card_bg_color = 0x7f0604b5;
        public static int schedule_v2_featured_session_card_bg_color_gradient = 0x7f0604b6;
        public static int schedule_v2_primary_color = 0x7f0604b8;
        public static int schedule_v2_recommended_session_card_bg_color = 0x7f0604b9;
        public static int schedule_v2_recommended_session_card_bg_color_gradient = 0x7f0604ba;
        public static int schedule_v2_secondary_color = 0x7f0604bb;
        public static int schedule_v2_section_header_bg_color = 0x7f0604bc;

        public static int schedule_v2_section_header_text_color = 0x7f0604be;
        public static int schedule_v2_session_card_bg_color = 0x7f0604bf;
        public static int schedule_v2_session_subtitle_text_color = 0x7f0604c0;
        public static int schedule_v2_session_thumbnail_bg_color = 0x7f0604c1;
        public static int schedule_v2_session_title_text_color = 0x7f0604c2;
        public static int schedule_v2_watch_live_color = 0x7f0604c9;

        public static int search_hint_textColor = 0x7f0604cc;
        public static int search_textColor = 0x7f0604cd;
        public static int secondaryColor = 0x7f0604ce;
        public static int secondaryTextColor = 0x7f0604cf;
        public static int secondaryTintColor = 0x7f0604d0;
        public static int section_add_tag_bg = 0x7f0604d5;
        public static int section_header_textColor = 0x7f0604d6;

        public static int section_header_underlineColor = 0x7f0604d7;

        public static int section_title_color = 0x7f0604d8;

        public static int session_live_active = 0x7f0604db;
        public static int session_live_card_dark = 0x7f0604dc;

        public static int session_live_highlight_color = 0x7f0604e2;
        public static int session_live_primary = 0x7f0604e3;
        public static int session_live_secondary = 0x7f0604e4;
        public static int session_live_stream_compose_bgColor = 0x7f0604e5;
        public static int session_live_stroke = 0x7f0604e7;
        public static int session_live_text_message = 0x7f0604e8;

        public static int sessionlive_poll_color_code_1 = 0x7f0604e9;
        public static int sessionlive_poll_color_code_2 = 0x7f0604ea;
        public static int sessionlive_poll_color_code_3 = 0x7f0604eb;
        public static int sessionlive_poll_color_code_4 = 0x7f0604ec;
        public static int sessionlive_poll_color_code_5 = 0x7f0604ed;
        public static int sessionlive_poll_color_code_6 = 0x7f0604ee;
        public static int sessionlive_poll_color_code_7 = 0x7f0604ef;
        public static int sliding_tab_bg = 0x7f0604f9;

        public static int sliding_tab_group_bg_color_normal = 0x7f0604fa;
        public static int sliding_tab_group_font_color_normal = 0x7f0604fb;

        public static int sliding_tab_item_bg_color_checked = 0x7f0604fc;
        public static int sliding_tab_item_bg_color_pressed = 0x7f0604fd;
        public static int sliding_tab_item_font_color_checked = 0x7f0604fe;
        public static int sliding_tab_item_font_color_normal = 0x7f0604ff;
        public static int sliding_tab_item_font_color_pressed = 0x7f060500;
        public static int sliding_tab_item_underlineColor = 0x7f060501;
        public static int statusBar = 0x7f060507;
        public static int survey_question_item_text_color = 0x7f060508;
        public static int survey_rating_seekbar_indicator_color = 0x7f06050b;
        public static int survey_rating_seekbar_progress_color = 0x7f06050c;
        public static int survey_rating_seekbar_track_color = 0x7f06050d;
        public static int survey_rating_tick_tint_color = 0x7f06050e;
        public static int survey_text_title_item_color = 0x7f06050f;
        public static int survey_title_item_text_color = 0x7f060510;
        public static int tabpageindicator_bg = 0x7f06051b;

        public static int tabpageindicator_color_normal = 0x7f06051d;
        public static int tabpageindicator_color_selected = 0x7f06051e;
        public static int tabpageindicator_tab_bg_normal = 0x7f06051f;
        public static int tabpageindicator_tab_bg_pressed = 0x7f060520;
        public static int tabpageindicator_tab_bg_selected = 0x7f060521;
        public static int tabpageindicator_underline = 0x7f060522;
        public static int tag_bg_color = 0x7f060523;
        public static int tag_description_text_color = 0x7f060524;
        public static int tag_more_bg_color = 0x7f060525;
        public static int tag_text_color = 0x7f060526;
        public static int terms_of_service_actionbar_bg = 0x7f060527;

        public static int terms_of_service_actionbar_text = 0x7f060528;

        public static int terms_of_service_agree_button_textColor = 0x7f060529;
        public static int terms_of_service_bg = 0x7f06052b;

        public static int terms_of_service_disagree_button_textColor = 0x7f06052c;

        public static int terms_of_service_status_bar = 0x7f06052e;
        public static int today_header_background_color = 0x7f060538;
        public static int topbar_bgColor = 0x7f06053b;
        public static int topbar_select_btn_textColor = 0x7f06053c;
        public static int topbar_strokeColor = 0x7f06053d;
        public static int topbar_textColor = 0x7f06053e;

        public static int topfilter_tab_textColor = 0x7f060540;
        public static int topfilter_tab_textColor_focused = 0x7f060541;
        public static int topfilter_tab_textColor_pressed = 0x7f060542;
        public static int topfilter_tab_textColor_selected = 0x7f060543;

        public static int whiteColors = 0x7f060559;
        public static int whiteFixedColor = 0x7f06055a;
    }

    public static final class dimen {

        private dimen() {
            // no-op
        }

        public static int bottombar_textSize = 0x7f070082;

        public static int details_description_text_size = 0x7f0700ec;
        public static int details_side_margin = 0x7f0700ef;
        public static int empty_message_subtitle_text_size = 0x7f07010b;
        public static int empty_message_title_text_size = 0x7f07010c;

        public static int interstitial_skip_textSize = 0x7f070141;
        public static int intro_action_textSize = 0x7f070142;
        public static int intro_desc_textSize = 0x7f070143;
        public static int intro_title_textSize = 0x7f070145;

        public static int margin_details_header = 0x7f0702cd;
        public static int menudrawer_header_textSize = 0x7f070301;
        public static int menudrawer_textSize = 0x7f070302;

        public static int my_profile_header_subtitle_textSize = 0x7f0703ce;
        public static int my_profile_header_textSize = 0x7f0703cf;
        public static int my_profile_tile_badge_count_textSize = 0x7f0703d0;
        public static int my_profile_tile_textSize = 0x7f0703d1;
        public static int psn_attendee_header_name = 0x7f0703e3;
        public static int psn_attendee_header_time = 0x7f0703e4;
        public static int psn_preview_message_text_size = 0x7f0703ef;
        public static int push_inbox_description_font_size = 0x7f0703f1;
        public static int push_inbox_time_font_size = 0x7f0703f4;

        public static int push_inbox_title_font_size = 0x7f0703f5;
        public static int row_subtitle_textSize = 0x7f0703fa;
        public static int row_title_textSize = 0x7f0703fb;
        public static int section_header_textSize = 0x7f070433;

        public static int sliding_tab_day_selector_day_textSize = 0x7f070436;
        public static int sliding_tab_day_selector_num_textSize = 0x7f070437;
        public static int sliding_tab_group_textSize = 0x7f070438;
        public static int tabpageindicator_textSize = 0x7f07044d;
    }

    public static final class drawable {

        private drawable() {
            // no-op
        }

        public static int actionbar_me_bg = 0x7f08007e;

        public static int actionbar_open_bg = 0x7f08007f;
        public static int actionbar_open_logo = 0x7f080080;
        public static int app_icon = 0x7f080081;
        public static int app_icon_foreground = 0x7f080082;

        public static int btn_checkmark_on = 0x7f08009e;
        public static int btn_default_normal = 0x7f0800a0;
        public static int btn_default_secondary_normal = 0x7f0800a4;
        public static int btn_favorite_0 = 0x7f0800aa;
        public static int btn_favorite_1 = 0x7f0800ab;

        public static int btn_unfavoritable = 0x7f0800c1;

        public static int checkmark_applyall = 0x7f0800c5;
        public static int checkmark_regular = 0x7f0800c6;

        public static int details_header_bg = 0x7f080108;

        public static int details_placeholder_generic_attendee = 0x7f08010a;
        public static int details_placeholder_generic_event = 0x7f08010b;

        public static int details_placeholder_generic_exhibitor = 0x7f08010c;
        public static int details_placeholder_generic_index = 0x7f08010d;
        public static int details_placeholder_generic_speaker = 0x7f08010e;
        public static int details_placeholder_generic_venue = 0x7f08010f;
        public static int details_section_header_bg = 0x7f080111;

        public static int dualpane_placeholder = 0x7f080116;

        public static int ic_contact_data_protection_officer = 0x7f080159;

        public static int ic_mail_read = 0x7f08016f;

        public static int ic_mail_unread = 0x7f080170;

        public static int ic_my_profile_qr = 0x7f080187;
        public static int ic_my_profile_qr_dark = 0x7f080188;

        public static int ic_my_profile_registration = 0x7f080189;

        public static int ic_my_profile_registration_dark = 0x7f08018a;

        public static int ic_my_profile_settings = 0x7f08018c;
        public static int ic_my_profile_settings_dark = 0x7f08018f;

        public static int ic_social_call = 0x7f0801b2;
        public static int ic_social_document = 0x7f0801b8;
        public static int ic_social_email = 0x7f0801ba;
        public static int ic_social_eventbase = 0x7f0801bc;
        public static int ic_social_facebook = 0x7f0801be;
        public static int ic_social_feedback = 0x7f0801bf;
        public static int ic_social_instagram = 0x7f0801cd;
        public static int ic_social_linkedin = 0x7f0801cf;
        public static int ic_social_megatrend_dash = 0x7f0801d2;
        public static int ic_social_megatrend_dots = 0x7f0801d3;
        public static int ic_social_megatrend_outline = 0x7f0801d4;
        public static int ic_social_megatrend_slashes = 0x7f0801d5;
        public static int ic_social_megatrend_solid = 0x7f0801d6;
        public static int ic_social_pinterest = 0x7f0801da;
        public static int ic_social_rate = 0x7f0801dd;
        public static int ic_social_settings = 0x7f0801e1;
        public static int ic_social_snapchat = 0x7f0801e5;
        public static int ic_social_tellafriend = 0x7f0801e9;
        public static int ic_social_tiktok = 0x7f0801eb;
        public static int ic_social_twitter = 0x7f0801ee;
        public static int ic_social_watch_live_black = 0x7f0801f1;
        public static int ic_social_website = 0x7f0801f2;
        public static int ic_social_xing = 0x7f0801f3;
        public static int ic_social_youtube = 0x7f0801f4;
        public static int ic_view_terms_of_service = 0x7f0801fc;
        public static int info_res_info_logo = 0x7f080209;
        public static int menudrawer_bg = 0x7f08022f;

        public static int menudrawer_home_icon_normal = 0x7f080231;
        public static int menudrawer_home_icon_pressed = 0x7f080232;
        public static int multi_event_background = 0x7f08025d;
        public static int multievent_icon = 0x7f08025e;
        public static int my_profile_bg = 0x7f080270;
        public static int notification_icon = 0x7f0802cc;
        public static int pin_default = 0x7f0802d3;
        public static int placeholder_generic = 0x7f0802d5;


        public static int placeholder_generic_attendee = 0x7f0802d6;

        public static int placeholder_generic_event = 0x7f0802d7;

        public static int placeholder_generic_index = 0x7f0802d8;

        public static int placeholder_generic_speakers = 0x7f0802d9;
        public static int placeholder_generic_venue = 0x7f0802da;
        public static int profile_placeholder = 0x7f0802e1;

        public static int schedule_v2_featured_session_background = 0x7f0802fe;
        public static int schedule_v2_recommended_session_background = 0x7f080300;
        public static int section_header_bg = 0x7f080308;
        public static int splash_xomo = 0x7f08031b;
    }

    public static final class id {

        private id() {
            // no-op
        }

        public static int detail_picture_bg = 0x7f09011a;

        public static int thumb = 0x7f09043e;

        public static int thumb_zoom = 0x7f090442;
    }

    public static final class integer {

        private integer() {
            // no-op
        }

        public static int actionbar_textStyle = 0x7f0a0003;

        public static int actionbar_title_textUppercase = 0x7f0a0004;
        public static int bottombar_textStyle = 0x7f0a0007;

        public static int calendar_month_text_textUppercase = 0x7f0a0008;

        public static int calendar_short_day_month_text_style = 0x7f0a0009;
        public static int calendar_short_day_week_text_style = 0x7f0a000a;

        public static int calendar_short_month_text_style = 0x7f0a000b;
        public static int details_header_subtitle_textSize = 0x7f0a0019;
        public static int details_header_title_textSize = 0x7f0a001a;
        public static int details_section_header_textSize = 0x7f0a001b;
        public static int details_section_header_textStyle = 0x7f0a001c;
        public static int details_section_header_textUppercase = 0x7f0a001d;
        public static int matches_enable_tag_blurred_background = 0x7f0a0048;
        public static int menudrawer_header_textUppercase = 0x7f0a0051;
        public static int menudrawer_textUppercase = 0x7f0a0052;
        public static int schedule_v2_session_title_text_style = 0x7f0a006d;
        public static int section_header_textStyle = 0x7f0a0070;
        public static int section_header_textUppercase = 0x7f0a0071;
        public static int sliding_tab_day_selector_textUppercase = 0x7f0a0073;
        public static int sliding_tab_event_textUppercase = 0x7f0a0074;
        public static int sliding_tab_favs_textUppercase = 0x7f0a0075;
        public static int tabpageindicator_textStyle = 0x7f0a0077;
        public static int tabpageindicator_textUppercase = 0x7f0a0078;
    }

    public static final class layout {

        private layout() {
            // no-op
        }

        public static int details_header_thumb = 0x7f0c0057;
    }

    public static final class mipmap {

        private mipmap() {
            // no-op
        }

        public static int app_icon = 0x7f0f0000;
        public static int app_icon_foreground = 0x7f0f0001;
        public static int app_icon_round = 0x7f0f0002;
    }

    public static final class string {

        private string() {
            // no-op
        }

        public static int AUTH_push_notification_app_key = 0x7f12000a;
        public static int AUTH_push_notification_app_secret = 0x7f12000b;
        public static int AUTH_push_notification_sender_id = 0x7f12000d;

        public static int GoogleMapsApiKeyV2 = 0x7f120017;

        public static int app_code = 0x7f120128;
        public static int app_name = 0x7f120129;
        public static int app_url_scheme = 0x7f12012d;

        public static int event_code = 0x7f120244;
        public static int gcm_defaultSenderId = 0x7f1202a5;
        public static int google_api_key = 0x7f1202a8;
        public static int google_app_id = 0x7f1202a9;
        public static int google_crash_reporting_api_key = 0x7f1202aa;
        public static int google_storage_bucket = 0x7f1202ae;
        public static int project_id = 0x7f1203ff;
        public static int sso_prefix = 0x7f1204e3;
        public static int terms_of_service_agree = 0x7f12050c;
        public static int terms_of_service_contact_data_protection_officer_email = 0x7f12050d;
        public static int terms_of_service_disagree = 0x7f120512;
        public static int terms_of_service_more_info_uri = 0x7f120513;

        public static int terms_of_service_title = 0x7f120514;
        public static int view_terms_of_service_title = 0x7f120586;
    }

    public static final class style {

        private style() {
            // no-op
        }

        public static int ContactMe_Form_Button = 0x7f130127;

        public static int DrawerArrowStyle = 0x7f13012e;
        public static int MenuDrawer_Widget_Category = 0x7f130167;
        public static int MenuDrawer_Widget_Pid = 0x7f13016b;
        public static int MenuDrawer_Widget_Title = 0x7f13016e;
        public static int PushInbox_Description = 0x7f130183;
        public static int PushInbox_Item = 0x7f130185;
        public static int PushInbox_Time = 0x7f130187;
        public static int PushInbox_Title = 0x7f130188;
        public static int Schedule_SessionCard_Text_Title = 0x7f1301b3;
        public static int Survey_Item_Question_Text = 0x7f1301ff;
        public static int Survey_Item_Submit_Button = 0x7f130203;
        public static int Survey_Item_Text_Title = 0x7f130206;
        public static int default_btn_secondary_style = 0x7f130555;
        public static int default_btn_style = 0x7f130556;
        public static int detail_header_text = 0x7f130558;
        public static int detail_subheader_text = 0x7f13055d;
        public static int empty_message_subtitle = 0x7f13056d;
        public static int empty_message_title = 0x7f13056e;
        public static int event_name = 0x7f130573;
        public static int intro_title = 0x7f130583;
        public static int match_tag_subtitle = 0x7f13058d;
        public static int match_tag_title = 0x7f13058e;
        public static int matches_header = 0x7f130596;
        public static int matches_header_title = 0x7f130597;
        public static int meg_row_header = 0x7f13059f;
        public static int my_profile_header_subtitle_text = 0x7f1305a6;
        public static int my_profile_header_text = 0x7f1305a7;
        public static int my_profile_tile_badge_count_text = 0x7f1305a8;
        public static int my_profile_tile_text = 0x7f1305a9;
        public static int notesExportBtn = 0x7f1305aa;
        public static int row_subtitle = 0x7f1305bb;
        public static int row_title = 0x7f1305bf;
        public static int section_header_style = 0x7f1305c5;
        public static int settings_section_title = 0x7f1305ca;
    }
}
