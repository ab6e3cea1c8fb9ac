/*
 * Holds int constants in two nested final classes, Id and Layout, so other code can use these
 * values by name. Each field is a static final int set from a literal, so javac inlines the value
 * into every caller; a changed value only reaches callers that are recompiled.
 */
package net.vallara.ads.adadapter.resources;

/**
 * Neither this class nor its nested classes declare a constructor or any instance state; they only
 * carry constants.
 */
public final class ResourceIds {

    /**
     * Values here run in ascending order apart from the last entry, and no two fields share a
     * value.
     */
    public static final class Id {
        public static final int ALT = 2131296256;
        public static final int CTRL = 2131296257;
        public static final int FUNCTION = 2131296258;
        public static final int META = 2131296259;
        public static final int SHIFT = 2131296261;
        public static final int SYM = 2131296262;
        public static final int action0 = 2131296265;
        public static final int action_bar = 2131296266;
        public static final int action_bar_activity_content = 2131296267;
        public static final int action_bar_container = 2131296268;
        public static final int action_bar_root = 2131296269;
        public static final int action_bar_spinner = 2131296270;
        public static final int action_bar_subtitle = 2131296271;
        public static final int action_bar_title = 2131296272;
        public static final int action_container = 2131296273;
        public static final int action_context_bar = 2131296274;
        public static final int action_divider = 2131296275;
        public static final int action_image = 2131296277;
        public static final int action_menu_divider = 2131296278;
        public static final int action_menu_presenter = 2131296279;
        public static final int action_mode_bar = 2131296280;
        public static final int action_mode_bar_stub = 2131296281;
        public static final int action_mode_close_button = 2131296282;
        public static final int action_text = 2131296283;
        public static final int actions = 2131296284;
        public static final int activity_chooser_view_content = 2131296287;
        public static final int add = 2131296302;
        public static final int adjust_height = 2131296303;
        public static final int adjust_width = 2131296304;
        public static final int alertTitle = 2131296306;
        public static final int always = 2131296313;
        public static final int async = 2131296349;
        public static final int auto = 2131296350;
        public static final int beginning = 2131296366;
        public static final int blocking = 2131296370;
        public static final int bottom = 2131296400;
        public static final int buttonPanel = 2131296421;
        public static final int cancel_action = 2131296432;
        public static final int checkbox = 2131296500;
        public static final int chronometer = 2131296504;
        public static final int collapseActionView = 2131296530;
        public static final int contentPanel = 2131296536;
        public static final int custom = 2131296553;
        public static final int customPanel = 2131296554;
        public static final int dark = 2131296557;
        public static final int decor_content_parent = 2131296558;
        public static final int default_activity_button = 2131296559;
        public static final int disableHome = 2131296576;
        public static final int edit_query = 2131296582;
        public static final int end = 2131296584;
        public static final int end_padder = 2131296586;
        public static final int expand_activities_button = 2131296600;
        public static final int expanded_menu = 2131296601;
        public static final int forever = 2131296621;
        public static final int home = 2131296640;
        public static final int homeAsUp = 2131296641;
        public static final int icon = 2131296643;
        public static final int icon_group = 2131296645;
        public static final int icon_only = 2131296649;
        public static final int ifRoom = 2131296653;
        public static final int image = 2131296654;
        public static final int info = 2131296660;
        public static final int italic = 2131296669;
        public static final int item_touch_helper_previous_elevation = 2131296672;
        public static final int light = 2131296691;
        public static final int line1 = 2131296692;
        public static final int line3 = 2131296693;
        public static final int listMode = 2131296694;
        public static final int list_item = 2131296695;
        public static final int media_actions = 2131296704;
        public static final int message = 2131296706;
        public static final int middle = 2131296707;
        public static final int multiply = 2131296712;
        public static final int never = 2131296716;
        public static final int none = 2131296718;
        public static final int normal = 2131296719;
        public static final int notification_background = 2131296720;
        public static final int notification_main_column = 2131296722;
        public static final int notification_main_column_container = 2131296723;
        public static final int parentPanel = 2131296748;
        public static final int progress_circular = 2131296765;
        public static final int progress_horizontal = 2131296767;
        public static final int radio = 2131296782;
        public static final int right_icon = 2131296816;
        public static final int right_side = 2131296817;
        public static final int screen = 2131296835;
        public static final int scrollIndicatorDown = 2131296838;
        public static final int scrollIndicatorUp = 2131296839;
        public static final int scrollView = 2131296840;
        public static final int search_badge = 2131296842;
        public static final int search_bar = 2131296843;
        public static final int search_button = 2131296844;
        public static final int search_close_btn = 2131296845;
        public static final int search_edit_frame = 2131296846;
        public static final int search_go_btn = 2131296847;
        public static final int search_mag_icon = 2131296848;
        public static final int search_plate = 2131296849;
        public static final int search_src_text = 2131296850;
        public static final int search_voice_btn = 2131296851;
        public static final int select_dialog_listview = 2131296858;
        public static final int shortcut = 2131296866;
        public static final int showCustom = 2131296867;
        public static final int showHome = 2131296868;
        public static final int showTitle = 2131296869;
        public static final int spacer = 2131296883;
        public static final int split_action_bar = 2131296884;
        public static final int src_atop = 2131296888;
        public static final int src_in = 2131296889;
        public static final int src_over = 2131296890;
        public static final int standard = 2131296891;
        public static final int status_bar_latest_event_content = 2131296894;
        public static final int submenuarrow = 2131296901;
        public static final int submit_area = 2131296902;
        public static final int tabMode = 2131296909;
        public static final int text = 2131296911;
        public static final int text2 = 2131296912;
        public static final int textSpacerNoButtons = 2131296913;
        public static final int textSpacerNoTitle = 2131296914;
        public static final int time = 2131296924;
        public static final int title = 2131296926;
        public static final int titleDividerNoCustom = 2131296927;
        public static final int title_template = 2131296936;
        public static final int top = 2131296945;
        public static final int topPanel = 2131296947;
        public static final int uniform = 2131296971;
        public static final int up = 2131296972;
        public static final int useLogo = 2131296973;
        public static final int wide = 2131296983;
        public static final int withText = 2131296987;
        public static final int wrap_content = 2131296992;
        /**
         * Listed last although its value falls between info and italic; field order does not
         * affect any value.
         */
        public static final int inmobi_ad_layout = 2131296661;
    }

    /**
     * No value here equals any value in Id, since all Layout values lie above the largest Id
     * value.
     */
    public static final class Layout {
        public static final int abc_action_bar_title_item = 2131427328;
        public static final int abc_action_bar_up_container = 2131427329;
        public static final int abc_action_menu_item_layout = 2131427330;
        public static final int abc_action_menu_layout = 2131427331;
        public static final int abc_action_mode_bar = 2131427332;
        public static final int abc_action_mode_close_item_material = 2131427333;
        public static final int abc_activity_chooser_view = 2131427334;
        public static final int abc_activity_chooser_view_list_item = 2131427335;
        public static final int abc_alert_dialog_button_bar_material = 2131427336;
        public static final int abc_alert_dialog_material = 2131427337;
        public static final int abc_alert_dialog_title_material = 2131427338;
        public static final int abc_dialog_title_material = 2131427339;
        public static final int abc_expanded_menu_layout = 2131427340;
        public static final int abc_list_menu_item_checkbox = 2131427341;
        public static final int abc_list_menu_item_icon = 2131427342;
        public static final int abc_list_menu_item_layout = 2131427343;
        public static final int abc_list_menu_item_radio = 2131427344;
        public static final int abc_popup_menu_header_item_layout = 2131427345;
        public static final int abc_popup_menu_item_layout = 2131427346;
        public static final int abc_screen_content_include = 2131427347;
        public static final int abc_screen_simple = 2131427348;
        public static final int abc_screen_simple_overlay_action_mode = 2131427349;
        public static final int abc_screen_toolbar = 2131427350;
        public static final int abc_search_dropdown_item_icons_2line = 2131427351;
        public static final int abc_search_view = 2131427352;
        public static final int abc_select_dialog_material = 2131427353;
        public static final int notification_action = 2131427454;
        public static final int notification_action_tombstone = 2131427455;
        public static final int notification_media_action = 2131427458;
        public static final int notification_media_cancel_action = 2131427459;
        public static final int notification_template_big_media = 2131427462;
        public static final int notification_template_big_media_custom = 2131427463;
        public static final int notification_template_big_media_narrow = 2131427464;
        public static final int notification_template_big_media_narrow_custom = 2131427465;
        public static final int notification_template_custom_big = 2131427466;
        public static final int notification_template_icon_group = 2131427467;
        public static final int notification_template_lines_media = 2131427468;
        public static final int notification_template_media = 2131427469;
        public static final int notification_template_media_custom = 2131427470;
        public static final int notification_template_part_chronometer = 2131427471;
        public static final int notification_template_part_time = 2131427472;
        public static final int select_dialog_item_material = 2131427486;
        public static final int select_dialog_multichoice_material = 2131427487;
        public static final int select_dialog_singlechoice_material = 2131427488;
        public static final int support_simple_spinner_dropdown_item = 2131427501;
        /**
         * Listed last although its value falls between abc_select_dialog_material and
         * notification_action; the other entries ascend.
         */
        public static final int item_inmobi_ad = 2131427442;
    }
}
