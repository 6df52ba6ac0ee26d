/*
 * Supplies 274 named int values under androidx.leanback with no methods, instances or state to
 * manage, so every use is a direct read by name. The values fall into eight runs of consecutive
 * numbers separated by unnamed stretches. Within those runs the names sort by plain character
 * order in the same sequence in which the values rise, from 2131165275 up to 2131165633. A new
 * field must therefore take a number whose position matches its name's position, or later values
 * must be raised to make room.
 */
package androidx.leanback;

/**
 * Holds only int constants and is final, so it cannot be subclassed. Every field is a compile-time
 * constant, so javac copies its value into each class that reads it. Changing a number here
 * therefore does not reach classes compiled against the old value until they are rebuilt as well.
 */
public final class dimen {
    /**
     * The values rise strictly from field to field and no two are equal, so each name stands for
     * its own int. Because they are constants they can serve as switch case labels, and two equal
     * values used in the same switch would fail to compile. Keep any new entry distinct from every
     * other value here.
     */
    public static final int compat_button_inset_horizontal_material = 2131165275;
    /**
     * Each field in this opening run is exactly one above the field before it (2131165276 -
     * 2131165275 = 1). The seven compat_ fields span 2131165275 through 2131165281 with no unused
     * number among them.
     */
    public static final int compat_button_inset_vertical_material = 2131165276;
    public static final int compat_button_padding_horizontal_material = 2131165277;
    public static final int compat_button_padding_vertical_material = 2131165278;
    /**
     * Names sort by their first differing character, so compat_button_padding_vertical_material
     * comes before compat_control_corner_material because b sorts before c, and the values rise by
     * one in that same order.
     */
    public static final int compat_control_corner_material = 2131165279;
    public static final int compat_notification_large_icon_max_height = 2131165280;
    /**
     * Ends both the compat_ names and the first run. A new compat_ name that sorts after this one
     * could take any number from 2131165282 to 2131165289 without breaking either the name order
     * or the value order.
     */
    public static final int compat_notification_large_icon_max_width = 2131165281;
    /**
     * The numbering jumps from 2131165281 to 2131165290 here, so the eight numbers between are not
     * named in this class. Gaps like this are expected, and nothing here assumes the values are
     * contiguous.
     */
    public static final int fastscroll_default_thickness = 2131165290;
    /**
     * The three fastscroll_ fields form a run of their own, from 2131165290 to 2131165292, again
     * stepping by one per field.
     */
    public static final int fastscroll_margin = 2131165291;
    public static final int fastscroll_minimum_range = 2131165292;
    /**
     * 2131165292 jumps to 2131165306 here, leaving the 13 numbers 2131165293 through 2131165305
     * unnamed. From this value on, every field steps by exactly one up to 2131165517, so 212
     * fields share one unbroken run.
     */
    public static final int item_touch_helper_max_drag_scroll_per_frame = 2131165306;
    public static final int item_touch_helper_swipe_escape_max_velocity = 2131165307;
    public static final int item_touch_helper_swipe_escape_velocity = 2131165308;
    /**
     * The lb_ names start here, 34 above the first field of the class (2131165309 - 2131165275).
     * In the unbroken run, a field's value minus 2131165306 gives its position counted from zero:
     * 2131165309 - 2131165306 = 3, the fourth field of the run.
     */
    public static final int lb_action_1_line_height = 2131165309;
    public static final int lb_action_2_lines_height = 2131165310;
    public static final int lb_action_button_corner_radius = 2131165311;
    public static final int lb_action_icon_margin = 2131165312;
    public static final int lb_action_padding_horizontal = 2131165313;
    public static final int lb_action_text_size = 2131165314;
    /**
     * As with every end and start pair in this class, the _end name sorts before the _start name
     * because e precedes s, so it gets the lower value, here 2131165315 against 2131165316.
     */
    public static final int lb_action_with_icon_padding_end = 2131165315;
    public static final int lb_action_with_icon_padding_start = 2131165316;
    public static final int lb_basic_card_content_text_size = 2131165317;
    public static final int lb_basic_card_info_badge_margin = 2131165318;
    public static final int lb_basic_card_info_badge_size = 2131165319;
    public static final int lb_basic_card_info_height = 2131165320;
    /**
     * A name that is a prefix of another sorts first, so lb_basic_card_info_height takes
     * 2131165320 and this longer name takes the next number, 2131165321.
     */
    public static final int lb_basic_card_info_height_no_content = 2131165321;
    public static final int lb_basic_card_info_padding_bottom = 2131165322;
    public static final int lb_basic_card_info_padding_horizontal = 2131165323;
    public static final int lb_basic_card_info_padding_top = 2131165324;
    public static final int lb_basic_card_info_text_margin = 2131165325;
    public static final int lb_basic_card_main_height = 2131165326;
    public static final int lb_basic_card_main_width = 2131165327;
    public static final int lb_basic_card_title_text_size = 2131165328;
    /**
     * The lb_browse_ names begin here. 2131165329 - 2131165306 = 23 gives position 23 of the
     * unbroken run, which holds because no number has been skipped since 2131165306.
     */
    public static final int lb_browse_expanded_row_no_hovercard_bottom_padding = 2131165329;
    public static final int lb_browse_expanded_selected_row_top_padding = 2131165330;
    public static final int lb_browse_header_description_text_size = 2131165331;
    public static final int lb_browse_header_fading_length = 2131165332;
    public static final int lb_browse_header_height = 2131165333;
    public static final int lb_browse_header_padding_end = 2131165334;
    public static final int lb_browse_header_select_duration = 2131165335;
    public static final int lb_browse_header_select_scale = 2131165336;
    public static final int lb_browse_header_text_size = 2131165337;
    /**
     * headers sorts after header_text_size because the underscore, code 95, comes before the
     * letter s, code 115. That character order, not the meaning of the words, decides where each
     * field falls and so which value it gets.
     */
    public static final int lb_browse_headers_vertical_spacing = 2131165338;
    public static final int lb_browse_headers_width = 2131165339;
    public static final int lb_browse_headers_z = 2131165340;
    public static final int lb_browse_item_horizontal_spacing = 2131165341;
    public static final int lb_browse_item_vertical_spacing = 2131165342;
    public static final int lb_browse_padding_bottom = 2131165343;
    public static final int lb_browse_padding_end = 2131165344;
    public static final int lb_browse_padding_start = 2131165345;
    public static final int lb_browse_padding_top = 2131165346;
    public static final int lb_browse_row_hovercard_description_font_size = 2131165347;
    public static final int lb_browse_row_hovercard_max_width = 2131165348;
    public static final int lb_browse_row_hovercard_title_font_size = 2131165349;
    /**
     * By the same underscore rule, every lb_browse_row_ name comes ahead of the lb_browse_rows_
     * names. That is why the hovercard fields take 2131165347 to 2131165349 and the rows fields
     * follow from 2131165350.
     */
    public static final int lb_browse_rows_fading_edge = 2131165350;
    public static final int lb_browse_rows_margin_start = 2131165351;
    public static final int lb_browse_rows_margin_top = 2131165352;
    public static final int lb_browse_section_header_text_size = 2131165353;
    public static final int lb_browse_selected_row_top_padding = 2131165354;
    public static final int lb_browse_title_height = 2131165355;
    public static final int lb_browse_title_icon_height = 2131165356;
    public static final int lb_browse_title_icon_max_width = 2131165357;
    public static final int lb_browse_title_text_size = 2131165358;
    /**
     * The lb_control_ names occupy seven values, 2131165359 to 2131165365. A new lb_control_ field
     * placed among them in name order would find no free number, so strict ascent would require
     * raising every later value in the run. The 21 unnamed numbers after 2131165517 leave room for
     * that shift.
     */
    public static final int lb_control_button_diameter = 2131165359;
    public static final int lb_control_button_height = 2131165360;
    public static final int lb_control_button_secondary_diameter = 2131165361;
    public static final int lb_control_button_secondary_height = 2131165362;
    public static final int lb_control_button_text_size = 2131165363;
    public static final int lb_control_icon_height = 2131165364;
    public static final int lb_control_icon_width = 2131165365;
    /**
     * The lb_details_ names start at 2131165366 and run through lb_details_v2_logo_max_width at
     * 2131165408, 43 consecutive values.
     */
    public static final int lb_details_cover_drawable_parallax_movement = 2131165366;
    public static final int lb_details_description_body_line_spacing = 2131165367;
    public static final int lb_details_description_body_text_size = 2131165368;
    public static final int lb_details_description_subtitle_text_size = 2131165369;
    public static final int lb_details_description_title_baseline = 2131165370;
    public static final int lb_details_description_title_line_spacing = 2131165371;
    public static final int lb_details_description_title_padding_adjust_bottom = 2131165372;
    public static final int lb_details_description_title_padding_adjust_top = 2131165373;
    public static final int lb_details_description_title_resized_text_size = 2131165374;
    public static final int lb_details_description_title_text_size = 2131165375;
    public static final int lb_details_description_under_subtitle_baseline_margin = 2131165376;
    public static final int lb_details_description_under_title_baseline_margin = 2131165377;
    public static final int lb_details_overview_action_items_spacing = 2131165378;
    public static final int lb_details_overview_action_select_duration = 2131165379;
    public static final int lb_details_overview_actions_fade_size = 2131165380;
    /**
     * actions_ follows action_ under the underscore-before-letter order, so
     * lb_details_overview_action_select_duration at 2131165379 comes just before this field at
     * 2131165380.
     */
    public static final int lb_details_overview_actions_height = 2131165381;
    public static final int lb_details_overview_actions_padding_end = 2131165382;
    public static final int lb_details_overview_actions_padding_start = 2131165383;
    public static final int lb_details_overview_description_margin_bottom = 2131165384;
    public static final int lb_details_overview_description_margin_end = 2131165385;
    public static final int lb_details_overview_description_margin_start = 2131165386;
    public static final int lb_details_overview_description_margin_top = 2131165387;
    public static final int lb_details_overview_height_large = 2131165388;
    public static final int lb_details_overview_height_small = 2131165389;
    public static final int lb_details_overview_image_margin_horizontal = 2131165390;
    public static final int lb_details_overview_image_margin_vertical = 2131165391;
    public static final int lb_details_overview_margin_bottom = 2131165392;
    public static final int lb_details_overview_margin_end = 2131165393;
    public static final int lb_details_overview_margin_start = 2131165394;
    public static final int lb_details_overview_z = 2131165395;
    public static final int lb_details_rows_align_top = 2131165396;
    /**
     * The v2 names sort after overview and rows because v comes after o and r. They close the
     * lb_details_ block with values 2131165397 to 2131165408.
     */
    public static final int lb_details_v2_actions_height = 2131165397;
    public static final int lb_details_v2_align_pos_for_actions = 2131165398;
    public static final int lb_details_v2_align_pos_for_description = 2131165399;
    public static final int lb_details_v2_blank_height = 2131165400;
    public static final int lb_details_v2_card_height = 2131165401;
    public static final int lb_details_v2_description_margin_end = 2131165402;
    public static final int lb_details_v2_description_margin_start = 2131165403;
    public static final int lb_details_v2_description_margin_top = 2131165404;
    public static final int lb_details_v2_left = 2131165405;
    public static final int lb_details_v2_logo_margin_start = 2131165406;
    public static final int lb_details_v2_logo_max_height = 2131165407;
    public static final int lb_details_v2_logo_max_width = 2131165408;
    /**
     * The lb_error_ names take five consecutive values, 2131165409 to 2131165413, between the
     * details block and the guided block.
     */
    public static final int lb_error_image_max_height = 2131165409;
    public static final int lb_error_message_max_width = 2131165410;
    public static final int lb_error_message_text_size = 2131165411;
    public static final int lb_error_under_image_baseline_margin = 2131165412;
    public static final int lb_error_under_message_baseline_margin = 2131165413;
    /**
     * The lb_guidedactions_ names and the related lb_guided names run from here to 2131165448.
     * 2131165414 - 2131165306 = 108, so this is position 108 of the unbroken run.
     */
    public static final int lb_guidedactions_elevation = 2131165414;
    public static final int lb_guidedactions_item_bottom_padding = 2131165415;
    public static final int lb_guidedactions_item_checkmark_diameter = 2131165416;
    public static final int lb_guidedactions_item_delimiter_padding = 2131165417;
    public static final int lb_guidedactions_item_description_font_size = 2131165418;
    public static final int lb_guidedactions_item_disabled_chevron_alpha = 2131165419;
    public static final int lb_guidedactions_item_disabled_description_text_alpha = 2131165420;
    public static final int lb_guidedactions_item_disabled_text_alpha = 2131165421;
    public static final int lb_guidedactions_item_enabled_chevron_alpha = 2131165422;
    public static final int lb_guidedactions_item_end_padding = 2131165423;
    public static final int lb_guidedactions_item_icon_height = 2131165424;
    public static final int lb_guidedactions_item_icon_width = 2131165425;
    public static final int lb_guidedactions_item_space_between_title_and_description = 2131165426;
    public static final int lb_guidedactions_item_start_padding = 2131165427;
    public static final int lb_guidedactions_item_text_width = 2131165428;
    public static final int lb_guidedactions_item_text_width_no_icon = 2131165429;
    public static final int lb_guidedactions_item_title_font_size = 2131165430;
    public static final int lb_guidedactions_item_top_padding = 2131165431;
    public static final int lb_guidedactions_item_unselected_description_text_alpha = 2131165432;
    public static final int lb_guidedactions_item_unselected_text_alpha = 2131165433;
    public static final int lb_guidedactions_list_padding_end = 2131165434;
    public static final int lb_guidedactions_list_padding_start = 2131165435;
    public static final int lb_guidedactions_list_vertical_spacing = 2131165436;
    public static final int lb_guidedactions_section_shadow_width = 2131165437;
    public static final int lb_guidedactions_sublist_bottom_margin = 2131165438;
    public static final int lb_guidedactions_sublist_padding_bottom = 2131165439;
    public static final int lb_guidedactions_sublist_padding_top = 2131165440;
    public static final int lb_guidedactions_vertical_padding = 2131165441;
    public static final int lb_guidedactions_width_weight = 2131165442;
    public static final int lb_guidedactions_width_weight_two_panels = 2131165443;
    /**
     * lb_guidedactions_width_weight_two_panels comes right after lb_guidedactions_width_weight by
     * the shorter-prefix rule. This name comes next because, after lb_guided, a sorts before b.
     */
    public static final int lb_guidedbuttonactions_width_weight = 2131165444;
    public static final int lb_guidedstep_height_weight = 2131165445;
    public static final int lb_guidedstep_height_weight_translucent = 2131165446;
    public static final int lb_guidedstep_keyline = 2131165447;
    public static final int lb_guidedstep_slide_ime_distance = 2131165448;
    /**
     * lb_list_row_height is the only lb_list_ name. It sits between the lb_guidedstep_ and
     * lb_material_ names and takes 2131165449.
     */
    public static final int lb_list_row_height = 2131165449;
    public static final int lb_material_shadow_details_z = 2131165450;
    public static final int lb_material_shadow_focused_z = 2131165451;
    public static final int lb_material_shadow_normal_z = 2131165452;
    /**
     * The lb_onboarding_ names fill nine values, 2131165453 to 2131165461, each one above the
     * previous field.
     */
    public static final int lb_onboarding_content_margin_bottom = 2131165453;
    public static final int lb_onboarding_content_margin_top = 2131165454;
    public static final int lb_onboarding_content_width = 2131165455;
    public static final int lb_onboarding_header_height = 2131165456;
    public static final int lb_onboarding_header_margin_top = 2131165457;
    public static final int lb_onboarding_navigation_height = 2131165458;
    public static final int lb_onboarding_start_button_height = 2131165459;
    public static final int lb_onboarding_start_button_margin_bottom = 2131165460;
    public static final int lb_onboarding_start_button_translation_offset = 2131165461;
    /**
     * The lb_page_indicator_ fields take six values, 2131165462 to 2131165467. The arrow names
     * come before the dot names by their first letter.
     */
    public static final int lb_page_indicator_arrow_gap = 2131165462;
    public static final int lb_page_indicator_arrow_radius = 2131165463;
    public static final int lb_page_indicator_arrow_shadow_offset = 2131165464;
    public static final int lb_page_indicator_arrow_shadow_radius = 2131165465;
    public static final int lb_page_indicator_dot_gap = 2131165466;
    public static final int lb_page_indicator_dot_radius = 2131165467;
    /**
     * The lb_playback_ names begin here and continue without a skipped number to the end of the
     * unbroken run at 2131165517, 50 fields in all (2131165517 - 2131165468 + 1).
     */
    public static final int lb_playback_controls_card_height = 2131165468;
    public static final int lb_playback_controls_child_margin_bigger = 2131165469;
    public static final int lb_playback_controls_child_margin_biggest = 2131165470;
    public static final int lb_playback_controls_child_margin_default = 2131165471;
    public static final int lb_playback_controls_margin_bottom = 2131165472;
    public static final int lb_playback_controls_margin_end = 2131165473;
    public static final int lb_playback_controls_margin_start = 2131165474;
    public static final int lb_playback_controls_padding_bottom = 2131165475;
    public static final int lb_playback_controls_time_text_size = 2131165476;
    public static final int lb_playback_controls_z = 2131165477;
    /**
     * current sorts after controls because u follows o in the second letter. So all the
     * lb_playback_controls_ fields, 2131165468 to 2131165477, come before this one.
     */
    public static final int lb_playback_current_time_margin_start = 2131165478;
    public static final int lb_playback_description_margin_end = 2131165479;
    public static final int lb_playback_description_margin_start = 2131165480;
    public static final int lb_playback_description_margin_top = 2131165481;
    public static final int lb_playback_major_fade_translate_y = 2131165482;
    public static final int lb_playback_media_item_radio_icon_size = 2131165483;
    public static final int lb_playback_media_radio_width_with_padding = 2131165484;
    public static final int lb_playback_media_row_details_selector_width = 2131165485;
    public static final int lb_playback_media_row_horizontal_padding = 2131165486;
    public static final int lb_playback_media_row_radio_selector_width = 2131165487;
    public static final int lb_playback_media_row_selector_round_rect_radius = 2131165488;
    public static final int lb_playback_media_row_separator_height = 2131165489;
    /**
     * minor sorts after media because i follows e. So this field, at 2131165490, sits apart from
     * lb_playback_major_fade_translate_y at 2131165482, with the media fields between them.
     */
    public static final int lb_playback_minor_fade_translate_y = 2131165490;
    public static final int lb_playback_now_playing_bar_height = 2131165491;
    public static final int lb_playback_now_playing_bar_left_margin = 2131165492;
    public static final int lb_playback_now_playing_bar_margin = 2131165493;
    public static final int lb_playback_now_playing_bar_top_margin = 2131165494;
    public static final int lb_playback_now_playing_bar_width = 2131165495;
    public static final int lb_playback_now_playing_view_size = 2131165496;
    public static final int lb_playback_other_rows_center_to_bottom = 2131165497;
    public static final int lb_playback_play_icon_size = 2131165498;
    public static final int lb_playback_time_padding_top = 2131165499;
    public static final int lb_playback_total_time_margin_end = 2131165500;
    public static final int lb_playback_transport_control_info_margin_bottom = 2131165501;
    public static final int lb_playback_transport_control_row_padding_bottom = 2131165502;
    /**
     * controlbar follows control_info and control_row because the underscore sorts before b. That
     * places it at 2131165503, after the two control_ fields.
     */
    public static final int lb_playback_transport_controlbar_margin_start = 2131165503;
    public static final int lb_playback_transport_hero_thumbs_height = 2131165504;
    public static final int lb_playback_transport_hero_thumbs_width = 2131165505;
    public static final int lb_playback_transport_image_height = 2131165506;
    public static final int lb_playback_transport_image_margin_end = 2131165507;
    public static final int lb_playback_transport_progressbar_active_bar_height = 2131165508;
    public static final int lb_playback_transport_progressbar_active_radius = 2131165509;
    public static final int lb_playback_transport_progressbar_bar_height = 2131165510;
    public static final int lb_playback_transport_progressbar_height = 2131165511;
    public static final int lb_playback_transport_thumbs_bottom_margin = 2131165512;
    public static final int lb_playback_transport_thumbs_height = 2131165513;
    public static final int lb_playback_transport_thumbs_margin = 2131165514;
    public static final int lb_playback_transport_thumbs_width = 2131165515;
    public static final int lb_playback_transport_time_margin = 2131165516;
    /**
     * Last field of the unbroken run. 2131165517 - 2131165306 = 211, so the run holds 212 fields,
     * positions 0 through 211.
     */
    public static final int lb_playback_transport_time_margin_top = 2131165517;
    /**
     * The numbering jumps again, from 2131165517 to 2131165539, leaving 21 numbers unnamed. The
     * gap does not change the ascending order of the values.
     */
    public static final int lb_rounded_rect_corner_radius = 2131165539;
    /**
     * This second lb_ run is unbroken from 2131165539 to 2131165566, 28 fields in all, each one
     * above the last.
     */
    public static final int lb_search_bar_edit_text_margin_start = 2131165540;
    public static final int lb_search_bar_height = 2131165541;
    public static final int lb_search_bar_hint_margin_start = 2131165542;
    public static final int lb_search_bar_icon_height = 2131165543;
    /**
     * icon_margin_start falls between icon_height and icon_width because m sorts between h and w,
     * which gives it 2131165544.
     */
    public static final int lb_search_bar_icon_margin_start = 2131165544;
    public static final int lb_search_bar_icon_width = 2131165545;
    public static final int lb_search_bar_inner_margin_bottom = 2131165546;
    public static final int lb_search_bar_inner_margin_top = 2131165547;
    /**
     * items sorts after inner because n comes before t, which gives the lb_search_bar_items_
     * fields 2131165548 to 2131165551.
     */
    public static final int lb_search_bar_items_height = 2131165548;
    public static final int lb_search_bar_items_layout_margin_top = 2131165549;
    public static final int lb_search_bar_items_margin_start = 2131165550;
    public static final int lb_search_bar_items_width = 2131165551;
    public static final int lb_search_bar_padding_start = 2131165552;
    public static final int lb_search_bar_padding_top = 2131165553;
    public static final int lb_search_bar_speech_orb_margin_start = 2131165554;
    public static final int lb_search_bar_speech_orb_size = 2131165555;
    public static final int lb_search_bar_text_size = 2131165556;
    public static final int lb_search_bar_unfocused_text_size = 2131165557;
    public static final int lb_search_browse_row_padding_start = 2131165558;
    public static final int lb_search_browse_rows_align_top = 2131165559;
    /**
     * The lb_search_orb_ fields close this run, from 2131165560 to 2131165566. focused comes first
     * and unfocused last among the seven, because f sorts before m and s, and u after them.
     */
    public static final int lb_search_orb_focused_z = 2131165560;
    public static final int lb_search_orb_margin_bottom = 2131165561;
    public static final int lb_search_orb_margin_end = 2131165562;
    public static final int lb_search_orb_margin_start = 2131165563;
    public static final int lb_search_orb_margin_top = 2131165564;
    public static final int lb_search_orb_size = 2131165565;
    /**
     * Ends the run. lb_vertical_grid_padding_bottom comes after it, as the only field of its own
     * run, because v sorts after s.
     */
    public static final int lb_search_orb_unfocused_z = 2131165566;
    /**
     * Only 2131165567 is skipped between this and the previous field.
     */
    public static final int lb_vertical_grid_padding_bottom = 2131165568;
    /**
     * The values jump from 2131165568 to 2131165588 here, so 19 numbers between them are unnamed.
     */
    public static final int notification_action_icon_size = 2131165588;
    /**
     * The notification_ names form a run of 15 values, 2131165588 to 2131165602, each one above
     * the previous field.
     */
    public static final int notification_action_text_size = 2131165589;
    public static final int notification_big_circle_margin = 2131165590;
    public static final int notification_content_margin_start = 2131165591;
    public static final int notification_large_icon_height = 2131165592;
    public static final int notification_large_icon_width = 2131165593;
    public static final int notification_main_column_padding_top = 2131165594;
    public static final int notification_media_narrow_margin = 2131165595;
    public static final int notification_right_icon_size = 2131165596;
    public static final int notification_right_side_padding_top = 2131165597;
    public static final int notification_small_icon_background_padding = 2131165598;
    public static final int notification_small_icon_size_as_large = 2131165599;
    public static final int notification_subtext_size = 2131165600;
    public static final int notification_top_pad = 2131165601;
    /**
     * The shorter name notification_top_pad sorts before this one and takes 2131165601. This field
     * takes the last value of the run, 2131165602.
     */
    public static final int notification_top_pad_large_text = 2131165602;
    /**
     * Two numbers, 2131165603 and 2131165604, are skipped before this field.
     */
    public static final int picker_column_horizontal_padding = 2131165605;
    /**
     * The four picker_ fields step by one from 2131165605 to 2131165608.
     */
    public static final int picker_item_height = 2131165606;
    public static final int picker_item_spacing = 2131165607;
    public static final int picker_separator_horizontal_padding = 2131165608;
    /**
     * The values jump from 2131165608 to 2131165630, leaving 21 numbers unnamed. These last four
     * fields keep the ascending order.
     */
    public static final int subtitle_corner_radius = 2131165630;
    /**
     * The four subtitle_ fields span 2131165630 to 2131165633 and form the final run, with names
     * in character order.
     */
    public static final int subtitle_outline_width = 2131165631;
    public static final int subtitle_shadow_offset = 2131165632;
    /**
     * Largest value in the class. Integer.MAX_VALUE is 2147483647, and 2147483647 - 2131165633 =
     * 16318014, so that many further numbers remain above it and counting upward from here stays
     * within int.
     */
    public static final int subtitle_shadow_radius = 2131165633;
}
