package com.pritelor.deepmaps;

public final class R {
    private R() {}

    public static final class color {
        public static int deepmaps_bottom_bar_bg_color = 0x7F06009E;
        public static int deepmaps_bottom_bar_text_color = 0x7F06009F;
        public static int deepmaps_level_selector_label_color = 0x7F0600A0;
        public static int deepmaps_level_selector_selected_background_color = 0x7F0600A1;
        public static int deepmaps_level_selector_selected_text_color = 0x7F0600A2;
        public static int deepmaps_level_selector_unselected_background_color = 0x7F0600A3;
        public static int deepmaps_level_selector_unselected_text_color = 0x7F0600A4;
        public static int deepmaps_navigation_view_background_color = 0x7F0600A5;
        public static int deepmaps_navigation_view_button_tint_color = 0x7F0600A6;
        public static int deepmaps_navigation_view_clock_tint_color = 0x7F0600A7;
        public static int deepmaps_navigation_view_destination_tint_color = 0x7F0600A8;
        public static int deepmaps_navigation_view_direction_button_disabled_tint_color = 0x7F0600A9;
        public static int deepmaps_navigation_view_direction_button_tint_color = 0x7F0600AA;
        public static int deepmaps_navigation_view_direction_image_tint_color = 0x7F0600AB;
        public static int deepmaps_navigation_view_direction_steps_text_color = 0x7F0600AC;
        public static int deepmaps_navigation_view_directions_text_color = 0x7F0600AD;
        public static int deepmaps_navigation_view_estimation_label_text_color = 0x7F0600AE;
        public static int deepmaps_navigation_view_location_button_separator_color = 0x7F0600AF;
        public static int deepmaps_navigation_view_location_button_text_color = 0x7F0600B0;
        public static int deepmaps_navigation_view_navigate_button_text_color_disabled = 0x7F0600B1;
        public static int deepmaps_navigation_view_navigate_button_text_color_normal = 0x7F0600B2;
        public static int deepmaps_navigation_view_navigation_bar_color = 0x7F0600B3;
        public static int deepmaps_navigation_view_navigation_bar_text_color = 0x7F0600B4;
        public static int deepmaps_navigation_view_route_path_color = 0x7F0600B5;
        public static int deepmaps_navigation_view_starting_location_tint_color = 0x7F0600B6;
        public static int deepmaps_venue_info_view_background_color = 0x7F0600B7;
        public static int deepmaps_venue_info_view_border_color = 0x7F0600B8;
        public static int deepmaps_venue_info_view_button_icon_color = 0x7F0600B9;
        public static int deepmaps_venue_info_view_button_text_color = 0x7F0600BA;
        public static int deepmaps_venue_info_view_subtitle_text_color = 0x7F0600BB;
        public static int deepmaps_venue_info_view_title_text_color = 0x7F0600BC;
        public static int deepmaps_venue_list_view_background_color = 0x7F0600BD;
        public static int deepmaps_venue_list_view_cell_subtitle_text_color = 0x7F0600BE;
        public static int deepmaps_venue_list_view_cell_title_text_color = 0x7F0600BF;
        public static int deepmaps_venue_list_view_current_location_text_color = 0x7F0600C0;
        public static int deepmaps_venue_select_view_count_text_color = 0x7F0600C1;

        private color() {}
    }

    public static final class dimen {
        public static int deepmaps_bottom_bar_text_size = 0x7F070093;
        public static int deepmaps_find_me_text_size = 0x7F070094;
        public static int deepmaps_info_view_button_text_size = 0x7F070095;
        public static int deepmaps_level_select_horizontal_margin = 0x7F070096;
        public static int deepmaps_level_select_max_height = 0x7F070097;
        public static int deepmaps_level_select_minimum_width = 0x7F070098;
        public static int deepmaps_level_select_text_size = 0x7F070099;
        public static int deepmaps_level_select_vertical_margin = 0x7F07009A;
        public static int deepmaps_navigation_directions_text_size = 0x7F07009B;
        public static int deepmaps_navigation_step_indicator_text_size = 0x7F07009C;
        public static int deepmaps_navigation_view_text_size = 0x7F07009D;
        public static int deepmaps_venue_info_view_height = 0x7F07009E;
        public static int deepmaps_venue_select_current_loc_text_size = 0x7F07009F;
        public static int deepmaps_venue_select_item_count_text_size = 0x7F0700A0;
        public static int deepmaps_venue_select_subtitle_text_size = 0x7F0700A1;
        public static int deepmaps_venue_select_title_text_size = 0x7F0700A2;

        private dimen() {}
    }

    public static final class drawable {
        public static int deepmaps_clock = 0x7F0800DF;
        public static int deepmaps_details_directions_arrow = 0x7F0800E0;
        public static int deepmaps_details_maximize = 0x7F0800E1;
        public static int deepmaps_details_minimize = 0x7F0800E2;
        public static int deepmaps_directions_arrow = 0x7F0800E3;
        public static int deepmaps_empty_state_connection_failed = 0x7F0800E4;
        public static int deepmaps_empty_state_map_missing = 0x7F0800E5;
        public static int deepmaps_empty_state_no_internet = 0x7F0800E6;
        public static int deepmaps_empty_state_search_booth = 0x7F0800E7;
        public static int deepmaps_empty_state_tech_fault = 0x7F0800E8;
        public static int deepmaps_empty_state_venue_search_no_results = 0x7F0800E9;
        public static int deepmaps_info_button = 0x7F0800EA;
        public static int deepmaps_level_selector_up_arrow = 0x7F0800EB;
        public static int deepmaps_mapicon_end = 0x7F0800EC;
        public static int deepmaps_mapicon_start = 0x7F0800ED;
        public static int deepmaps_navigation_back = 0x7F0800EE;
        public static int deepmaps_navigation_close = 0x7F0800EF;
        public static int deepmaps_navigation_destination_reached = 0x7F0800F0;
        public static int deepmaps_navigation_enter_building = 0x7F0800F1;
        public static int deepmaps_navigation_exit_building = 0x7F0800F2;
        public static int deepmaps_navigation_mapicon_end = 0x7F0800F3;
        public static int deepmaps_navigation_mapicon_start = 0x7F0800F4;
        public static int deepmaps_navigation_next_chevron = 0x7F0800F5;
        public static int deepmaps_navigation_previous_chevron = 0x7F0800F6;
        public static int deepmaps_navigation_travel_down_elevator = 0x7F0800F7;
        public static int deepmaps_navigation_travel_down_stairs = 0x7F0800F8;
        public static int deepmaps_navigation_travel_forward = 0x7F0800F9;
        public static int deepmaps_navigation_travel_up_elevator = 0x7F0800FA;
        public static int deepmaps_navigation_travel_up_stairs = 0x7F0800FB;
        public static int deepmaps_navigation_turn_around = 0x7F0800FC;
        public static int deepmaps_navigation_turn_left = 0x7F0800FD;
        public static int deepmaps_navigation_turn_right = 0x7F0800FE;
        public static int deepmaps_search_close = 0x7F0800FF;

        private drawable() {}
    }

    public static final class id {
        public static int bottom_bar = 0x7F090086;
        public static int btn_utility = 0x7F0900AC;
        public static int content_lines = 0x7F0900EB;
        public static int divider = 0x7F09012D;
        public static int empty_message = 0x7F09014C;
        public static int empty_picture = 0x7F09014D;
        public static int empty_subtitle = 0x7F09014F;
        public static int empty_title = 0x7F090152;
        public static int empty_view = 0x7F090153;
        public static int et_end = 0x7F09015E;
        public static int et_filter_text = 0x7F09015F;
        public static int et_start = 0x7F090163;
        public static int ev_map = 0x7F09016A;
        public static int favorite = 0x7F090180;
        public static int header_layout = 0x7F0901F4;
        public static int iv_back_button = 0x7F09022E;
        public static int iv_close = 0x7F090231;
        public static int iv_direction_icon = 0x7F090234;
        public static int iv_directions = 0x7F090235;
        public static int iv_end_icon = 0x7F090236;
        public static int iv_icon = 0x7F090237;
        public static int iv_info = 0x7F090239;
        public static int iv_minimize = 0x7F09023E;
        public static int iv_navigate = 0x7F09023F;
        public static int iv_next_step = 0x7F090240;
        public static int iv_previous_step = 0x7F090243;
        public static int iv_start_icon = 0x7F090246;
        public static int iv_time = 0x7F090248;
        public static int level_selector = 0x7F090262;
        public static int ll_route_info = 0x7F090279;
        public static int ll_text = 0x7F09027C;
        public static int map = 0x7F09028F;
        public static int map_venue_view = 0x7F090295;
        public static int map_view = 0x7F090296;
        public static int navigation_line = 0x7F0902FF;
        public static int navigation_view = 0x7F090300;
        public static int rl_current_location = 0x7F09036A;
        public static int rl_details_view = 0x7F09036B;
        public static int rl_info = 0x7F09036C;
        public static int rl_navigation = 0x7F09036E;
        public static int rl_navigation_layout = 0x7F09036F;
        public static int rl_planning_layout = 0x7F090370;
        public static int rl_top_bar = 0x7F090371;
        public static int row = 0x7F090374;
        public static int rv_venue_list = 0x7F09038E;
        public static int search_details_view = 0x7F0903A4;
        public static int setup = 0x7F0903BC;
        public static int subtitle = 0x7F0903F8;
        public static int thumbnail = 0x7F090443;
        public static int title = 0x7F090451;
        public static int tv_category = 0x7F090470;
        public static int tv_center = 0x7F090471;
        public static int tv_count = 0x7F090474;
        public static int tv_directions_button_label = 0x7F090479;
        public static int tv_find_me = 0x7F090483;
        public static int tv_info_button_label = 0x7F090489;
        public static int tv_name = 0x7F090495;
        public static int tv_start_button = 0x7F0904A9;
        public static int tv_step_indicator = 0x7F0904AA;
        public static int tv_step_instructions = 0x7F0904AB;
        public static int tv_subtitle = 0x7F0904AC;
        public static int tv_time_details = 0x7F0904B0;
        public static int tv_title = 0x7F0904B1;
        public static int txt_level = 0x7F0904BC;
        public static int up_arrow = 0x7F0904D2;
        public static int venue_layout = 0x7F0904DA;
        public static int view_expand = 0x7F0904E4;
        public static int vp_navigate_view = 0x7F0904F4;
        public static int vw_bottom_bar_stroke = 0x7F0904F8;
        public static int vw_info_divider = 0x7F0904FA;
        public static int vw_navigation_divider = 0x7F0904FB;

        private id() {}
    }

    public static final class layout {
        public static int compact_empty_message = 0x7F0C0039;
        public static int fragment_map = 0x7F0C0098;
        public static int fragment_map_detail = 0x7F0C0099;
        public static int fragment_venue_select = 0x7F0C00B1;
        public static int level_item = 0x7F0C00D0;
        public static int level_selector_popup = 0x7F0C00D1;
        public static int map_level_selector = 0x7F0C00DC;
        public static int navigation_view = 0x7F0C0118;
        public static int navigation_view_navigate = 0x7F0C0119;
        public static int navigation_view_planning = 0x7F0C011A;
        public static int navigation_view_route_section_info = 0x7F0C011B;
        public static int section_deep_map = 0x7F0C015C;
        public static int venue_info_view = 0x7F0C019C;
        public static int venue_select_header_item = 0x7F0C019D;
        public static int venue_select_list_item = 0x7F0C019E;

        private layout() {}
    }

    public static final class plurals {
        public static int deepmaps_venue_select_results_count = 0x7F100008;

        private plurals() {}
    }

    public static final class string {
        public static int SEMANTICS_deepmaps_center_button_text = 0x7F120043;
        public static int SEMANTICS_deepmaps_empty_view_connection_failed_body = 0x7F120044;
        public static int SEMANTICS_deepmaps_empty_view_connection_failed_call_to_action = 0x7F120045;
        public static int SEMANTICS_deepmaps_empty_view_connection_failed_title = 0x7F120046;
        public static int SEMANTICS_deepmaps_empty_view_generic_body = 0x7F120047;
        public static int SEMANTICS_deepmaps_empty_view_generic_call_to_action = 0x7F120048;
        public static int SEMANTICS_deepmaps_empty_view_generic_title = 0x7F120049;
        public static int SEMANTICS_deepmaps_empty_view_no_internet_body = 0x7F12004A;
        public static int SEMANTICS_deepmaps_empty_view_no_internet_call_to_action = 0x7F12004B;
        public static int SEMANTICS_deepmaps_empty_view_no_internet_title = 0x7F12004C;
        public static int SEMANTICS_deepmaps_empty_view_no_map_body = 0x7F12004D;
        public static int SEMANTICS_deepmaps_empty_view_no_map_title = 0x7F12004E;
        public static int SEMANTICS_deepmaps_empty_view_no_venues_body = 0x7F12004F;
        public static int SEMANTICS_deepmaps_empty_view_no_venues_title = 0x7F120050;
        public static int SEMANTICS_deepmaps_floor_label = 0x7F120051;
        public static int SEMANTICS_deepmaps_floor_symbol = 0x7F120052;
        public static int SEMANTICS_deepmaps_ground_label = 0x7F120053;
        public static int SEMANTICS_deepmaps_ground_symbol = 0x7F120054;
        public static int SEMANTICS_deepmaps_location_error_alert_disabled = 0x7F120055;
        public static int SEMANTICS_deepmaps_location_error_bluetooth_disabled = 0x7F120056;
        public static int SEMANTICS_deepmaps_location_error_no_beacons = 0x7F120057;
        public static int SEMANTICS_deepmaps_location_error_no_internet = 0x7F120058;
        public static int SEMANTICS_deepmaps_location_error_service_denied = 0x7F120059;
        public static int SEMANTICS_deepmaps_location_error_service_disabled = 0x7F12005A;
        public static int SEMANTICS_deepmaps_location_error_unsupported = 0x7F12005B;
        public static int SEMANTICS_deepmaps_map_find_me_title = 0x7F12005C;
        public static int SEMANTICS_deepmaps_navigation_direction_arrived = 0x7F12005D;
        public static int SEMANTICS_deepmaps_navigation_direction_elevator_down = 0x7F12005E;
        public static int SEMANTICS_deepmaps_navigation_direction_elevator_up = 0x7F12005F;
        public static int SEMANTICS_deepmaps_navigation_direction_enter_building = 0x7F120060;
        public static int SEMANTICS_deepmaps_navigation_direction_exit_building = 0x7F120061;
        public static int SEMANTICS_deepmaps_navigation_direction_stairs_down = 0x7F120062;
        public static int SEMANTICS_deepmaps_navigation_direction_stairs_up = 0x7F120063;
        public static int SEMANTICS_deepmaps_navigation_direction_turn_left = 0x7F120064;
        public static int SEMANTICS_deepmaps_navigation_direction_turn_right = 0x7F120065;
        public static int SEMANTICS_deepmaps_navigation_direction_walk_straight = 0x7F120066;
        public static int SEMANTICS_deepmaps_navigation_error_gps_location_warning = 0x7F120067;
        public static int SEMANTICS_deepmaps_navigation_error_no_beacon_location_available = 0x7F120068;
        public static int SEMANTICS_deepmaps_underground_label = 0x7F120069;
        public static int SEMANTICS_deepmaps_underground_symbol = 0x7F12006A;
        public static int deepmaps_navigation_view_current_location = 0x7F1201DE;
        public static int deepmaps_navigation_view_position = 0x7F1201DF;
        public static int deepmaps_navigation_view_route_details = 0x7F1201E0;
        public static int deepmaps_navigation_view_route_details_feet = 0x7F1201E1;
        public static int deepmaps_navigation_view_route_details_hours = 0x7F1201E2;
        public static int deepmaps_navigation_view_route_details_less_than_min = 0x7F1201E3;
        public static int deepmaps_navigation_view_route_details_meters = 0x7F1201E4;
        public static int deepmaps_navigation_view_route_details_minutes = 0x7F1201E5;
        public static int deepmaps_navigation_view_tap_to_edit = 0x7F1201E6;
        public static int deepmaps_navigation_view_title_directions = 0x7F1201E7;
        public static int deepmaps_navigation_view_title_navigate = 0x7F1201E8;
        public static int deepmaps_start_navigation_button_text = 0x7F1201E9;
        public static int deepmaps_venue_info_panel_info_button_text = 0x7F1201EA;
        public static int deepmaps_venue_info_panel_route_button_text = 0x7F1201EB;
        public static int deepmaps_venue_select_current_location = 0x7F1201EC;
        public static int deepmaps_venue_select_filter_hint = 0x7F1201ED;
        public static int deepmaps_venue_select_title = 0x7F1201EE;
        public static int deepmaps_version = 0x7F1201EF;

        private string() {}
    }
}
