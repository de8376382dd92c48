/*
 * Holds int constants named after layouts, in one final class that cannot be instantiated. The
 * names run in alphabetical order, and each value is one greater than the value of the field above
 * it. As static final ints with constant initializers they are compile-time constants, so code
 * that reads them gets the value inlined and can use them as switch case labels. A changed value
 * here reaches such code only once that code is recompiled.
 */
package fi.elratix.upcode;

public final class LayoutIds
{
    /**
     * First value of the run, with the four activity_ fields first; upcode_whatsnew at the end is
     * 62 higher, which gives 63 consecutive values.
     */
    public static final int activity_camera = 2131296256;
    public static final int activity_debug = 2131296257;
    public static final int activity_pluginstarter = 2131296258;
    public static final int activity_wait_task = 2131296259;
    /**
     * Start of fifteen notification_ fields, through notification_template_part_time, whose values
     * are consecutive like the rest.
     */
    public static final int notification_action = 2131296260;
    public static final int notification_action_tombstone = 2131296261;
    public static final int notification_media_action = 2131296262;
    public static final int notification_media_cancel_action = 2131296263;
    public static final int notification_template_big_media = 2131296264;
    public static final int notification_template_big_media_custom = 2131296265;
    public static final int notification_template_big_media_narrow = 2131296266;
    public static final int notification_template_big_media_narrow_custom = 2131296267;
    public static final int notification_template_custom_big = 2131296268;
    public static final int notification_template_icon_group = 2131296269;
    public static final int notification_template_lines_media = 2131296270;
    public static final int notification_template_media = 2131296271;
    public static final int notification_template_media_custom = 2131296272;
    public static final int notification_template_part_chronometer = 2131296273;
    public static final int notification_template_part_time = 2131296274;
    /**
     * The one plugin_info_ field, placed ahead of the plugin_ui_ run by its name.
     */
    public static final int plugin_info_dialog_layout = 2131296275;
    /**
     * Start of 28 plugin_ui_ fields, which end at plugin_ui_taskfragments_wwwtask_fragment.
     */
    public static final int plugin_ui_dialogfragment_frame_activity = 2131296276;
    public static final int plugin_ui_fragment_frame_activity = 2131296277;
    public static final int plugin_ui_griditem = 2131296278;
    public static final int plugin_ui_listview_row_layout_button1 = 2131296279;
    public static final int plugin_ui_listview_row_layout_button2 = 2131296280;
    public static final int plugin_ui_listview_row_layout_label = 2131296281;
    public static final int plugin_ui_listview_row_layout_separator = 2131296282;
    public static final int plugin_ui_login_activity = 2131296283;
    public static final int plugin_ui_mainview_activity = 2131296284;
    public static final int plugin_ui_myvideoplayer_activity = 2131296285;
    public static final int plugin_ui_pluginselection_griditem = 2131296286;
    public static final int plugin_ui_pluginshop_griditem = 2131296287;
    public static final int plugin_ui_pluginshop_row = 2131296288;
    public static final int plugin_ui_pluginshop_tab = 2131296289;
    public static final int plugin_ui_row_layout = 2131296290;
    public static final int plugin_ui_selectionview_activity = 2131296291;
    public static final int plugin_ui_selectionview_installed_row = 2131296292;
    /**
     * Eleven plugin_ui_taskfragments_ fields follow, through the wwwtask fragment.
     */
    public static final int plugin_ui_taskfragments_attachfile_fragment = 2131296293;
    public static final int plugin_ui_taskfragments_form_fragment = 2131296294;
    public static final int plugin_ui_taskfragments_form_spinner = 2131296295;
    public static final int plugin_ui_taskfragments_image_fragment = 2131296296;
    public static final int plugin_ui_taskfragments_inputtext_fragment = 2131296297;
    public static final int plugin_ui_taskfragments_outbox_fragment = 2131296298;
    public static final int plugin_ui_taskfragments_outbox_row = 2131296299;
    public static final int plugin_ui_taskfragments_recordaudio_fragment = 2131296300;
    public static final int plugin_ui_taskfragments_screenmessage_fragment = 2131296301;
    public static final int plugin_ui_taskfragments_sendfile_fragment = 2131296302;
    public static final int plugin_ui_taskfragments_wwwtask_fragment = 2131296303;
    /**
     * splash_view and toptitle sit between the plugin_ui_ and upcode_ runs because the list is in
     * alphabetical order.
     */
    public static final int splash_view = 2131296304;
    public static final int toptitle = 2131296305;
    /**
     * Start of the thirteen upcode_ fields that end the list.
     */
    public static final int upcode_about = 2131296306;
    public static final int upcode_custom_dialog = 2131296307;
    public static final int upcode_guide = 2131296308;
    public static final int upcode_history = 2131296309;
    public static final int upcode_historylayout = 2131296310;
    public static final int upcode_image_view = 2131296311;
    public static final int upcode_main = 2131296312;
    public static final int upcode_map = 2131296313;
    public static final int upcode_menu_screen = 2131296314;
    public static final int upcode_menuscreen_row = 2131296315;
    public static final int upcode_textview = 2131296316;
    public static final int upcode_userinfo = 2131296317;
    public static final int upcode_whatsnew = 2131296318;
    
    /**
     * Private and empty, so no instance can be created and the fields are only read statically.
     */
    private LayoutIds() {
    }
}
