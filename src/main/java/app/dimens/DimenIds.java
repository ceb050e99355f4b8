/*
 * Holds a flat table of named int identifiers as public static final fields on a final class, with
 * no methods and no mutable state. Most fields are compile-time constants, which javac copies as
 * literals into every class that reads them. All bbn_ fields except bbn_ripple_radius and
 * bbn_shifting_item_ripple_radius are blank finals that the static block at the end fills in, so
 * callers load those from this class at run time. Reading one of those blank finals triggers class
 * initialization first, so the static block has run before any caller sees the value. Across the
 * whole declaration order the values rise, and no two fields share a value.
 */
package app.dimens;

/**
 * Dimension resource ids.
 */

public final class DimenIds {

    /**
     * Each abc_ field is a constant variable with a literal initializer, so javac inlines it into
     * callers. If a value here changes, classes compiled against the old value keep the old
     * literal until they are recompiled. The abc_ values run without gaps from 0x7f060258 to
     * 0x7f0602a2, one step per field, in the order the names appear.
     */
    public static final int abc_action_bar_content_inset_material = 0x7f060258;

    public static final int abc_action_bar_content_inset_with_nav = 0x7f060259;

    public static final int abc_action_bar_default_height_material = 0x7f06025a;

    public static final int abc_action_bar_default_padding_end_material = 0x7f06025b;

    public static final int abc_action_bar_default_padding_start_material = 0x7f06025c;

    public static final int abc_action_bar_elevation_material = 0x7f06025d;

    public static final int abc_action_bar_icon_vertical_padding_material = 0x7f06025e;

    public static final int abc_action_bar_overflow_padding_end_material = 0x7f06025f;

    public static final int abc_action_bar_overflow_padding_start_material = 0x7f060260;

    public static final int abc_action_bar_stacked_max_height = 0x7f060261;

    public static final int abc_action_bar_stacked_tab_max_width = 0x7f060262;

    public static final int abc_action_bar_subtitle_bottom_margin_material = 0x7f060263;

    public static final int abc_action_bar_subtitle_top_margin_material = 0x7f060264;

    public static final int abc_action_button_min_height_material = 0x7f060265;

    public static final int abc_action_button_min_width_material = 0x7f060266;

    public static final int abc_action_button_min_width_overflow_material = 0x7f060267;

    public static final int abc_alert_dialog_button_bar_height = 0x7f060268;

    public static final int abc_alert_dialog_button_dimen = 0x7f060269;

    public static final int abc_button_inset_horizontal_material = 0x7f06026a;

    public static final int abc_button_inset_vertical_material = 0x7f06026b;

    public static final int abc_button_padding_horizontal_material = 0x7f06026c;

    public static final int abc_button_padding_vertical_material = 0x7f06026d;

    public static final int abc_cascading_menus_min_smallest_width = 0x7f06026e;

    /**
     * The mixed-case name is used as it stands; it still falls in the same consecutive run, one
     * above abc_cascading_menus_min_smallest_width's 0x7f06026e.
     */
    public static final int abc_config_prefDialogWidth = 0x7f06026f;

    public static final int abc_control_corner_material = 0x7f060270;

    public static final int abc_control_inset_material = 0x7f060271;

    public static final int abc_control_padding_material = 0x7f060272;

    public static final int abc_dialog_corner_radius_material = 0x7f060273;

    public static final int abc_dialog_fixed_height_major = 0x7f060274;

    public static final int abc_dialog_fixed_height_minor = 0x7f060275;

    public static final int abc_dialog_fixed_width_major = 0x7f060276;

    public static final int abc_dialog_fixed_width_minor = 0x7f060277;

    public static final int abc_dialog_list_padding_bottom_no_buttons = 0x7f060278;

    public static final int abc_dialog_list_padding_top_no_title = 0x7f060279;

    public static final int abc_dialog_min_width_major = 0x7f06027a;

    public static final int abc_dialog_min_width_minor = 0x7f06027b;

    public static final int abc_dialog_padding_material = 0x7f06027c;

    public static final int abc_dialog_padding_top_material = 0x7f06027d;

    public static final int abc_dialog_title_divider_material = 0x7f06027e;

    public static final int abc_disabled_alpha_material_dark = 0x7f06027f;

    public static final int abc_disabled_alpha_material_light = 0x7f060280;

    public static final int abc_dropdownitem_icon_width = 0x7f060281;

    public static final int abc_dropdownitem_text_padding_left = 0x7f060282;

    public static final int abc_dropdownitem_text_padding_right = 0x7f060283;

    public static final int abc_edit_text_inset_bottom_material = 0x7f060284;

    public static final int abc_edit_text_inset_horizontal_material = 0x7f060285;

    public static final int abc_edit_text_inset_top_material = 0x7f060286;

    /**
     * Like its neighbours, this field is a compile-time constant, so it can serve as a case label
     * in a switch or as an annotation element value.
     */
    public static final int abc_floating_window_z = 0x7f060287;

    public static final int abc_list_item_padding_horizontal_material = 0x7f060288;

    public static final int abc_panel_menu_list_width = 0x7f060289;

    public static final int abc_progress_bar_height_material = 0x7f06028a;

    public static final int abc_search_view_preferred_height = 0x7f06028b;

    public static final int abc_search_view_preferred_width = 0x7f06028c;

    public static final int abc_seekbar_track_background_height_material = 0x7f06028d;

    public static final int abc_seekbar_track_progress_height_material = 0x7f06028e;

    public static final int abc_select_dialog_padding_start_material = 0x7f06028f;

    public static final int abc_switch_padding = 0x7f060290;

    public static final int abc_text_size_body_1_material = 0x7f060291;

    public static final int abc_text_size_body_2_material = 0x7f060292;

    public static final int abc_text_size_button_material = 0x7f060293;

    public static final int abc_text_size_caption_material = 0x7f060294;

    public static final int abc_text_size_display_1_material = 0x7f060295;

    public static final int abc_text_size_display_2_material = 0x7f060296;

    public static final int abc_text_size_display_3_material = 0x7f060297;

    public static final int abc_text_size_display_4_material = 0x7f060298;

    public static final int abc_text_size_headline_material = 0x7f060299;

    public static final int abc_text_size_large_material = 0x7f06029a;

    public static final int abc_text_size_medium_material = 0x7f06029b;

    public static final int abc_text_size_menu_header_material = 0x7f06029c;

    public static final int abc_text_size_menu_material = 0x7f06029d;

    public static final int abc_text_size_small_material = 0x7f06029e;

    public static final int abc_text_size_subhead_material = 0x7f06029f;

    public static final int abc_text_size_subtitle_material_toolbar = 0x7f0602a0;

    public static final int abc_text_size_title_material = 0x7f0602a1;

    /**
     * This is the last abc_ value, 0x7f0602a2. The next field declared in this file starts at
     * 0x7f0602c0, so the values between the two are not used by any field here.
     */
    public static final int abc_text_size_title_material_toolbar = 0x7f0602a2;

    /**
     * This is the first of the blank finals. It has no initializer, so it is not a constant
     * expression. Callers read the field at run time instead of a copied literal, and it cannot
     * appear as a switch case label or an annotation value. The compiler requires it to be
     * definitely assigned exactly once in the static block below.
     */
    public static final int bbn_badge_size;

    public static final int bbn_bottom_navigation_height;

    public static final int bbn_bottom_navigation_width;

    public static final int bbn_elevation;

    public static final int bbn_elevation_tablet;

    public static final int bbn_fixed_item_icon_size;

    public static final int bbn_fixed_item_padding_bottom;

    public static final int bbn_fixed_item_padding_horizontal;

    public static final int bbn_fixed_item_padding_top_active;

    public static final int bbn_fixed_item_padding_top_inactive;

    public static final int bbn_fixed_maxActiveItemWidth;

    public static final int bbn_fixed_minActiveItemWidth;

    public static final int bbn_fixed_text_size_inactive;

    /**
     * Unlike the bbn_ fields around it, this one is initialized inline and is therefore an inlined
     * compile-time constant. Its value 0x7f0602cd sits between bbn_fixed_text_size_inactive
     * (0x7f0602cc) and bbn_shifting_item_icon_size (0x7f0602ce), both set in the static block, so
     * together they keep the bbn_ range unbroken.
     */
    public static final int bbn_ripple_radius = 0x7f0602cd;

    public static final int bbn_shifting_item_icon_size;

    public static final int bbn_shifting_item_padding_bottom_active;

    public static final int bbn_shifting_item_padding_bottom_inactive;

    public static final int bbn_shifting_item_padding_top;

    /**
     * This is also an inline constant. Its 0x7f0602d2 fills the slot between
     * bbn_shifting_item_padding_top (0x7f0602d1) and bbn_shifting_maxActiveItemWidth (0x7f0602d3),
     * which are both assigned in the static block. Callers of this field keep a copied literal,
     * while callers of its neighbours do not.
     */
    public static final int bbn_shifting_item_ripple_radius = 0x7f0602d2;

    public static final int bbn_shifting_maxActiveItemWidth;

    public static final int bbn_shifting_maxInactiveItemWidth;

    public static final int bbn_shifting_minActiveItemWidth;

    public static final int bbn_shifting_minInactiveItemWidth;

    public static final int bbn_shifting_text_size;

    public static final int bbn_tablet_item_height;

    public static final int bbn_tablet_item_icon_size;

    public static final int bbn_tablet_layout_padding_top;

    /**
     * This field closes the bbn_ run. Taken with the two inline fields, the bbn_ values cover
     * 0x7f0602c0 through 0x7f0602db with no gaps.
     */
    public static final int bbn_top_shadow_height;

    /**
     * The constant-initializer form resumes here. 0x7f0602dc follows directly after the last bbn_
     * value, and the cardview_ fields run to 0x7f0602de.
     */
    public static final int cardview_compat_inset_shadow = 0x7f0602dc;

    public static final int cardview_default_elevation = 0x7f0602dd;

    public static final int cardview_default_radius = 0x7f0602de;

    /**
     * No field here takes 0x7f0602df, so compat_ starts at 0x7f0602e0. Adjacent names therefore do
     * not always have adjacent values.
     */
    public static final int compat_button_inset_horizontal_material = 0x7f0602e0;

    public static final int compat_button_inset_vertical_material = 0x7f0602e1;

    public static final int compat_button_padding_horizontal_material = 0x7f0602e2;

    public static final int compat_button_padding_vertical_material = 0x7f0602e3;

    public static final int compat_control_corner_material = 0x7f0602e4;

    public static final int compat_notification_large_icon_max_height = 0x7f0602e5;

    public static final int compat_notification_large_icon_max_width = 0x7f0602e6;

    /**
     * No field here takes 0x7f0602e7, so the design_ run starts at 0x7f0602e8. It then climbs one
     * step per field to 0x7f060314 at design_textinput_caption_translate_y.
     */
    public static final int design_appbar_elevation = 0x7f0602e8;

    public static final int design_bottom_navigation_active_item_max_width = 0x7f0602e9;

    public static final int design_bottom_navigation_active_item_min_width = 0x7f0602ea;

    public static final int design_bottom_navigation_active_text_size = 0x7f0602eb;

    public static final int design_bottom_navigation_elevation = 0x7f0602ec;

    public static final int design_bottom_navigation_height = 0x7f0602ed;

    public static final int design_bottom_navigation_icon_size = 0x7f0602ee;

    public static final int design_bottom_navigation_item_max_width = 0x7f0602ef;

    public static final int design_bottom_navigation_item_min_width = 0x7f0602f0;

    public static final int design_bottom_navigation_margin = 0x7f0602f1;

    public static final int design_bottom_navigation_shadow_height = 0x7f0602f2;

    public static final int design_bottom_navigation_text_size = 0x7f0602f3;

    public static final int design_bottom_sheet_modal_elevation = 0x7f0602f4;

    public static final int design_bottom_sheet_peek_height_min = 0x7f0602f5;

    public static final int design_fab_border_width = 0x7f0602f6;

    public static final int design_fab_elevation = 0x7f0602f7;

    public static final int design_fab_image_size = 0x7f0602f8;

    public static final int design_fab_size_mini = 0x7f0602f9;

    public static final int design_fab_size_normal = 0x7f0602fa;

    public static final int design_fab_translation_z_hovered_focused = 0x7f0602fb;

    public static final int design_fab_translation_z_pressed = 0x7f0602fc;

    public static final int design_navigation_elevation = 0x7f0602fd;

    public static final int design_navigation_icon_padding = 0x7f0602fe;

    public static final int design_navigation_icon_size = 0x7f0602ff;

    public static final int design_navigation_item_horizontal_padding = 0x7f060300;

    public static final int design_navigation_item_icon_padding = 0x7f060301;

    public static final int design_navigation_max_width = 0x7f060302;

    public static final int design_navigation_padding_bottom = 0x7f060303;

    public static final int design_navigation_separator_vertical_padding = 0x7f060304;

    public static final int design_snackbar_action_inline_max_width = 0x7f060305;

    /**
     * This field keeps the same int form as the size fields around it, and its value 0x7f060306
     * lies inside the design_snackbar_ run.
     */
    public static final int design_snackbar_action_text_color_alpha = 0x7f060306;

    public static final int design_snackbar_background_corner_radius = 0x7f060307;

    public static final int design_snackbar_elevation = 0x7f060308;

    public static final int design_snackbar_extra_spacing_horizontal = 0x7f060309;

    public static final int design_snackbar_max_width = 0x7f06030a;

    public static final int design_snackbar_min_width = 0x7f06030b;

    public static final int design_snackbar_padding_horizontal = 0x7f06030c;

    public static final int design_snackbar_padding_vertical = 0x7f06030d;

    public static final int design_snackbar_padding_vertical_2lines = 0x7f06030e;

    public static final int design_snackbar_text_size = 0x7f06030f;

    public static final int design_tab_max_width = 0x7f060310;

    public static final int design_tab_scrollable_min_width = 0x7f060311;

    public static final int design_tab_text_size = 0x7f060312;

    public static final int design_tab_text_size_2line = 0x7f060313;

    public static final int design_textinput_caption_translate_y = 0x7f060314;

    /**
     * The two disabled_alpha_ fields continue directly after the design_ run, at 0x7f060315 and
     * 0x7f060316. They are separate from the abc_disabled_alpha_ pair declared earlier, which use
     * 0x7f06027f and 0x7f060280.
     */
    public static final int disabled_alpha_material_dark = 0x7f060315;

    public static final int disabled_alpha_material_light = 0x7f060316;

    /**
     * No field takes 0x7f060317 through 0x7f06031b, so fastscroll_ starts at 0x7f06031c.
     */
    public static final int fastscroll_default_thickness = 0x7f06031c;

    public static final int fastscroll_margin = 0x7f06031d;

    public static final int fastscroll_minimum_range = 0x7f06031e;

    /**
     * No field takes 0x7f06031f or 0x7f060320. From here the highlight_, hint_ and
     * item_touch_helper_ fields run without gaps to 0x7f06032a.
     */
    public static final int highlight_alpha_material_colored = 0x7f060321;

    public static final int highlight_alpha_material_dark = 0x7f060322;

    public static final int highlight_alpha_material_light = 0x7f060323;

    public static final int hint_alpha_material_dark = 0x7f060324;

    public static final int hint_alpha_material_light = 0x7f060325;

    public static final int hint_pressed_alpha_material_dark = 0x7f060326;

    public static final int hint_pressed_alpha_material_light = 0x7f060327;

    /**
     * The three item_touch_helper_ fields end at 0x7f06032a. No field in this file uses the next
     * 43 values, 0x7f06032b through 0x7f060355.
     */
    public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f060328;

    public static final int item_touch_helper_swipe_escape_max_velocity = 0x7f060329;

    public static final int item_touch_helper_swipe_escape_velocity = 0x7f06032a;

    /**
     * The mtrl_ run starts at 0x7f060356 and continues one step per field to 0x7f06038c at
     * mtrl_toolbar_default_height. Like everything outside the bbn_ blank finals, each value here
     * is inlined into its callers.
     */
    public static final int mtrl_bottomappbar_fabOffsetEndMode = 0x7f060356;

    public static final int mtrl_bottomappbar_fab_cradle_margin = 0x7f060357;

    public static final int mtrl_bottomappbar_fab_cradle_rounded_corner_radius = 0x7f060358;

    public static final int mtrl_bottomappbar_fab_cradle_vertical_offset = 0x7f060359;

    public static final int mtrl_bottomappbar_height = 0x7f06035a;

    public static final int mtrl_btn_corner_radius = 0x7f06035b;

    public static final int mtrl_btn_dialog_btn_min_width = 0x7f06035c;

    public static final int mtrl_btn_disabled_elevation = 0x7f06035d;

    public static final int mtrl_btn_disabled_z = 0x7f06035e;

    public static final int mtrl_btn_elevation = 0x7f06035f;

    public static final int mtrl_btn_focused_z = 0x7f060360;

    public static final int mtrl_btn_hovered_z = 0x7f060361;

    public static final int mtrl_btn_icon_btn_padding_left = 0x7f060362;

    public static final int mtrl_btn_icon_padding = 0x7f060363;

    public static final int mtrl_btn_inset = 0x7f060364;

    public static final int mtrl_btn_letter_spacing = 0x7f060365;

    public static final int mtrl_btn_padding_bottom = 0x7f060366;

    public static final int mtrl_btn_padding_left = 0x7f060367;

    public static final int mtrl_btn_padding_right = 0x7f060368;

    public static final int mtrl_btn_padding_top = 0x7f060369;

    public static final int mtrl_btn_pressed_z = 0x7f06036a;

    public static final int mtrl_btn_stroke_size = 0x7f06036b;

    public static final int mtrl_btn_text_btn_icon_padding = 0x7f06036c;

    public static final int mtrl_btn_text_btn_padding_left = 0x7f06036d;

    public static final int mtrl_btn_text_btn_padding_right = 0x7f06036e;

    public static final int mtrl_btn_text_size = 0x7f06036f;

    public static final int mtrl_btn_z = 0x7f060370;

    public static final int mtrl_card_elevation = 0x7f060371;

    public static final int mtrl_card_spacing = 0x7f060372;

    public static final int mtrl_chip_pressed_translation_z = 0x7f060373;

    public static final int mtrl_chip_text_size = 0x7f060374;

    /**
     * The mtrl_emphasis_ fields are plain int constants, like the fields around them, and continue
     * the same consecutive run at 0x7f060375.
     */
    public static final int mtrl_emphasis_disabled = 0x7f060375;

    public static final int mtrl_emphasis_high_type = 0x7f060376;

    public static final int mtrl_emphasis_medium = 0x7f060377;

    public static final int mtrl_fab_elevation = 0x7f060378;

    public static final int mtrl_fab_translation_z_hovered_focused = 0x7f060379;

    public static final int mtrl_fab_translation_z_pressed = 0x7f06037a;

    public static final int mtrl_navigation_elevation = 0x7f06037b;

    public static final int mtrl_navigation_item_horizontal_padding = 0x7f06037c;

    public static final int mtrl_navigation_item_icon_padding = 0x7f06037d;

    public static final int mtrl_shape_corner_size_large_component = 0x7f06037e;

    public static final int mtrl_shape_corner_size_medium_component = 0x7f06037f;

    public static final int mtrl_shape_corner_size_small_component = 0x7f060380;

    public static final int mtrl_snackbar_action_text_color_alpha = 0x7f060381;

    public static final int mtrl_snackbar_background_corner_radius = 0x7f060382;

    public static final int mtrl_snackbar_margin = 0x7f060383;

    public static final int mtrl_textinput_box_bottom_offset = 0x7f060384;

    public static final int mtrl_textinput_box_corner_radius_medium = 0x7f060385;

    public static final int mtrl_textinput_box_corner_radius_small = 0x7f060386;

    public static final int mtrl_textinput_box_label_cutout_padding = 0x7f060387;

    public static final int mtrl_textinput_box_padding_end = 0x7f060388;

    public static final int mtrl_textinput_box_stroke_width_default = 0x7f060389;

    public static final int mtrl_textinput_box_stroke_width_focused = 0x7f06038a;

    public static final int mtrl_textinput_outline_box_expanded_padding = 0x7f06038b;

    public static final int mtrl_toolbar_default_height = 0x7f06038c;

    /**
     * The notification_ run follows on directly from mtrl_toolbar_default_height, starting at
     * 0x7f06038d.
     */
    public static final int notification_action_icon_size = 0x7f06038d;

    public static final int notification_action_text_size = 0x7f06038e;

    public static final int notification_big_circle_margin = 0x7f06038f;

    /**
     * No field takes 0x7f060390, so the run resumes at 0x7f060391 after
     * notification_big_circle_margin's 0x7f06038f.
     */
    public static final int notification_content_margin_start = 0x7f060391;

    public static final int notification_large_icon_height = 0x7f060392;

    public static final int notification_large_icon_width = 0x7f060393;

    public static final int notification_main_column_padding_top = 0x7f060394;

    public static final int notification_media_narrow_margin = 0x7f060395;

    public static final int notification_right_icon_size = 0x7f060396;

    public static final int notification_right_side_padding_top = 0x7f060397;

    public static final int notification_small_icon_background_padding = 0x7f060398;

    public static final int notification_small_icon_size_as_large = 0x7f060399;

    public static final int notification_subtext_size = 0x7f06039a;

    public static final int notification_top_pad = 0x7f06039b;

    public static final int notification_top_pad_large_text = 0x7f06039c;

    /**
     * The values jump from 0x7f06039c at notification_top_pad_large_text to 0x7f0604a7 here. The
     * tooltip_ fields then run without gaps to 0x7f0604ae.
     */
    public static final int tooltip_corner_radius = 0x7f0604a7;

    public static final int tooltip_horizontal_padding = 0x7f0604a8;

    public static final int tooltip_margin = 0x7f0604a9;

    public static final int tooltip_precise_anchor_extra_offset = 0x7f0604aa;

    public static final int tooltip_precise_anchor_threshold = 0x7f0604ab;

    public static final int tooltip_vertical_padding = 0x7f0604ac;

    public static final int tooltip_y_offset_non_touch = 0x7f0604ad;

    /**
     * This is the highest value in the table, 0x7f0604ae. Adding a field above it with a larger
     * value would keep the ascending order that every field here follows.
     */
    public static final int tooltip_y_offset_touch = 0x7f0604ae;

    // Assigned here rather than inline, so these are not compile-time constants
    static {
        // The block runs once, during class initialization, before any code can read these fields.
        // Each of the 26 assignments targets a different blank final. Deleting one stops
        // compilation, because that field would not be definitely assigned. Assigning a field
        // twice, or assigning one of the inline constants here, also stops compilation. No
        // assignment reads another field, so reordering the lines changes nothing at run time.
        bbn_badge_size = 0x7f0602c0;
        bbn_bottom_navigation_height = 0x7f0602c1;
        bbn_bottom_navigation_width = 0x7f0602c2;
        bbn_elevation = 0x7f0602c3;
        bbn_elevation_tablet = 0x7f0602c4;
        bbn_fixed_item_icon_size = 0x7f0602c5;
        bbn_fixed_item_padding_bottom = 0x7f0602c6;
        bbn_fixed_item_padding_horizontal = 0x7f0602c7;
        bbn_fixed_item_padding_top_active = 0x7f0602c8;
        bbn_fixed_item_padding_top_inactive = 0x7f0602c9;
        bbn_fixed_maxActiveItemWidth = 0x7f0602ca;
        bbn_fixed_minActiveItemWidth = 0x7f0602cb;
        bbn_fixed_text_size_inactive = 0x7f0602cc;
        // The assignments skip 0x7f0602cd here, because bbn_ripple_radius already holds that value
        // through its inline initializer.
        bbn_shifting_item_icon_size = 0x7f0602ce;
        bbn_shifting_item_padding_bottom_active = 0x7f0602cf;
        bbn_shifting_item_padding_bottom_inactive = 0x7f0602d0;
        bbn_shifting_item_padding_top = 0x7f0602d1;
        // The assignments skip 0x7f0602d2 here, because bbn_shifting_item_ripple_radius holds it
        // inline. The remaining assignments continue at 0x7f0602d3.
        bbn_shifting_maxActiveItemWidth = 0x7f0602d3;
        bbn_shifting_maxInactiveItemWidth = 0x7f0602d4;
        bbn_shifting_minActiveItemWidth = 0x7f0602d5;
        bbn_shifting_minInactiveItemWidth = 0x7f0602d6;
        bbn_shifting_text_size = 0x7f0602d7;
        bbn_tablet_item_height = 0x7f0602d8;
        bbn_tablet_item_icon_size = 0x7f0602d9;
        bbn_tablet_layout_padding_top = 0x7f0602da;
        // 0x7f0602db is the top of the bbn_ range, and it sits directly below
        // cardview_compat_inset_shadow's 0x7f0602dc. A new bbn_ field given the next number would
        // therefore share a value with that cardview_ field.
        bbn_top_shadow_height = 0x7f0602db;
    }
}
