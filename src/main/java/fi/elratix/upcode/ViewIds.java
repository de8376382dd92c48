/*
 * Defines 354 int constants whose values run without gaps from 0x7f070000 to 0x7f070161, assigned
 * in the order the names sort by character code, so id order and name order agree. As static final
 * ints with literal values they are compile-time constants: the compiler copies each value into
 * any class that uses it, so a changed value only reaches callers once they are recompiled. The
 * same property lets them serve as switch case labels, where two equal values would be a compile
 * error.
 */
package fi.elratix.upcode;

/** Resource ids of view elements.
 */
public final class ViewIds {

    /**
     * This is the only constructor and it is private, so no code outside the class can create an
     * instance; because the class is also final, no subclass can be made, and the static fields
     * are its only use.
     */
    private ViewIds() { } // Prevent instantiation

	/**
	 * Every value is 0x7f070000 plus the entry's position counted from zero, and this first entry
	 * is position 0; the upper 16 bits are 0x7f07 in all entries, and id & 0xffff gives the
	 * position, e.g. 0x7f070005 & 0xffff = 5 for PluginEventTaskMessage_MessageTextView.
	 */
	public static final int ImageButton01 = 0x7f070000;
	public static final int ImageView01 = 0x7f070001;
	public static final int ImageView02 = 0x7f070002;
	public static final int ImageView03 = 0x7f070003;
	public static final int ImageView04 = 0x7f070004;
	/**
	 * Names starting with an uppercase letter come first; 'I' (0x49) sorts before 'P' (0x50), so
	 * the Image entries end at offset 4 and the Plugin entries begin at offset 5.
	 */
	public static final int PluginEventTaskMessage_MessageTextView = 0x7f070005;
	public static final int PluginEventTaskMessage_OKButton = 0x7f070006;
	public static final int PluginFileAttachButton = 0x7f070007;
	public static final int PluginFileAttachCurrentFolder = 0x7f070008;
	public static final int PluginFileAttachLayout = 0x7f070009;
	public static final int PluginFileAttachListview = 0x7f07000a;
	public static final int PluginFragmentLayout = 0x7f07000b;
	public static final int PluginLoginBtn = 0x7f07000c;
	public static final int PluginLoginLayout = 0x7f07000d;
	public static final int PluginLoginMessageTxt = 0x7f07000e;
	public static final int PluginLoginPasswordTxt = 0x7f07000f;
	public static final int PluginLoginShowPasswordButton = 0x7f070010;
	public static final int PluginLoginTopimage = 0x7f070011;
	public static final int PluginLoginUsernameTxt = 0x7f070012;
	public static final int PluginMessageFragmentLayout = 0x7f070013;
	public static final int PluginMyVideoView = 0x7f070014;
	/**
	 * PluginSelection_ names follow PluginMyVideoView because at the seventh character 'S' (0x53)
	 * is above 'M' (0x4D); they fill offsets 0x15 through 0x24.
	 */
	public static final int PluginSelection_DownloadTab_layout = 0x7f070015;
	public static final int PluginSelection_InstalledTab_layout = 0x7f070016;
	public static final int PluginSelection_View_downloadList = 0x7f070017;
	public static final int PluginSelection_View_downloadList_Search_EditText = 0x7f070018;
	public static final int PluginSelection_View_downloadList_offline_notify = 0x7f070019;
	public static final int PluginSelection_View_installedList = 0x7f07001a;
	public static final int PluginSelection_activated_plugin_buttons = 0x7f07001b;
	public static final int PluginSelection_activated_plugin_deactivate = 0x7f07001c;
	public static final int PluginSelection_activated_plugin_icon = 0x7f07001d;
	public static final int PluginSelection_activated_plugin_layout = 0x7f07001e;
	public static final int PluginSelection_activated_plugin_layout_bottom = 0x7f07001f;
	public static final int PluginSelection_activated_plugin_layout_left = 0x7f070020;
	public static final int PluginSelection_activated_plugin_layout_right = 0x7f070021;
	public static final int PluginSelection_activated_plugin_plugindescription = 0x7f070022;
	public static final int PluginSelection_activated_plugin_text = 0x7f070023;
	public static final int PluginSelection_activated_plugin_text_pluginname = 0x7f070024;
	/**
	 * Plugin_Login_ entries follow the PluginSelection_ block because '_' (0x5F) is above 'S'
	 * (0x53); Plugin_Login_sub_LinearLayout1 (0x27) comes after Plugin_Login_LinearLayout2 (0x26)
	 * because 's' (0x73) is above 'L' (0x4C).
	 */
	public static final int Plugin_Login_LinearLayout1 = 0x7f070025;
	public static final int Plugin_Login_LinearLayout2 = 0x7f070026;
	public static final int Plugin_Login_sub_LinearLayout1 = 0x7f070027;
	public static final int Plugin_Login_sub_LinearLayout2 = 0x7f070028;
	/**
	 * Plugin_Main_View_ entries run from 0x29 to 0x34; Plugin_Main_View_layout (0x2a) precedes
	 * Plugin_Main_View_layout_bottom_horizontalSV (0x2b) because a name that is a prefix of
	 * another sorts first, and layout_bottom_horizontalSV precedes layout_bottomribbon because '_'
	 * is below 'r'.
	 */
	public static final int Plugin_Main_View_gridView = 0x7f070029;
	public static final int Plugin_Main_View_layout = 0x7f07002a;
	public static final int Plugin_Main_View_layout_bottom_horizontalSV = 0x7f07002b;
	public static final int Plugin_Main_View_layout_bottomribbon = 0x7f07002c;
	public static final int Plugin_Main_View_layout_bottomribbonbgr = 0x7f07002d;
	public static final int Plugin_Main_View_layout_topribbon = 0x7f07002e;
	public static final int Plugin_Main_View_layout_topribbon_horizontalSV = 0x7f07002f;
	public static final int Plugin_Main_View_layout_topribbonbgr = 0x7f070030;
	public static final int Plugin_Main_View_listview = 0x7f070031;
	public static final int Plugin_Main_View_webview = 0x7f070032;
	public static final int Plugin_Main_View_webview_progress = 0x7f070033;
	public static final int Plugin_Main_View_webview_textview = 0x7f070034;
	/**
	 * Plugin_MenuView (0x35) follows the Plugin_Main_View_ names because 'e' (0x65) is above 'a'
	 * (0x61) after 'Plugin_M', and Plugin_WebViewMain (0x36) follows because 'W' is above 'M'.
	 */
	public static final int Plugin_MenuView = 0x7f070035;
	public static final int Plugin_WebViewMain = 0x7f070036;
	/**
	 * The Pluginimagefragment entries (0x37 to 0x3c) come after every Plugin_ name because 'i'
	 * (0x69) is above '_' (0x5F); they stay among the uppercase-initial names because the first
	 * character alone decides that split.
	 */
	public static final int PluginimagefragmentButton = 0x7f070037;
	public static final int PluginimagefragmentButtonLayout = 0x7f070038;
	public static final int PluginimagefragmentTextView = 0x7f070039;
	public static final int PluginimagefragmentTextViewLayout = 0x7f07003a;
	public static final int PluginimagefragmentView = 0x7f07003b;
	public static final int PluginimagefragmentViewLayout = 0x7f07003c;
	/**
	 * PluginrecordaudiofragmentButtonLayout (0x3d) precedes PluginrecordaudiofragmentButton_start
	 * (0x3e) because 'L' (0x4C) is below '_', and _start precedes _stop because 'a' is below 'o'.
	 */
	public static final int PluginrecordaudiofragmentButtonLayout = 0x7f07003d;
	public static final int PluginrecordaudiofragmentButton_start = 0x7f07003e;
	public static final int PluginrecordaudiofragmentButton_stop = 0x7f07003f;
	public static final int PluginrecordaudiofragmentTextView = 0x7f070040;
	public static final int PluginrecordaudiofragmentTextViewLayout = 0x7f070041;
	public static final int PluginrecordaudiofragmentView = 0x7f070042;
	public static final int PluginrecordaudiofragmentViewLayout = 0x7f070043;
	/**
	 * This takes 0x44, after PluginrecordaudiofragmentViewLayout (0x43), because lowercase 'c'
	 * (0x63) is above uppercase 'V' (0x56); a case-insensitive order would have put it first.
	 */
	public static final int Pluginrecordaudiofragmentchronometer = 0x7f070044;
	/**
	 * The offset equals the number of names that sort before it, here 69 (0x45) for
	 * RelativeLayout1, followed by ScrollView01 at 0x46 and TextView01 at 0x47.
	 */
	public static final int RelativeLayout1 = 0x7f070045;
	public static final int ScrollView01 = 0x7f070046;
	public static final int TextView01 = 0x7f070047;
	public static final int TextView02 = 0x7f070048;
	/**
	 * The WhatsNew entries fill 0x49 to 0x4e; WhatsNewflipper comes last among them because
	 * lowercase 'f' is above each uppercase letter that follows 'WhatsNew' in the other names.
	 */
	public static final int WhatsNewImageButton01 = 0x7f070049;
	public static final int WhatsNewImageView1 = 0x7f07004a;
	public static final int WhatsNewLayout = 0x7f07004b;
	public static final int WhatsNewTextView01 = 0x7f07004c;
	public static final int WhatsNewView1 = 0x7f07004d;
	public static final int WhatsNewflipper = 0x7f07004e;
	/**
	 * aboutImageView at 0x4f opens the lowercase-initial section, which runs to the end; every
	 * name in it sorts after WhatsNewflipper because 'a' (0x61) is above 'W' (0x57).
	 */
	public static final int aboutImageView = 0x7f07004f;
	public static final int aboutLayout = 0x7f070050;
	public static final int aboutTextView = 0x7f070051;
	public static final int about_screen_world = 0x7f070052;
	/**
	 * action0 precedes action_container because '0' (0x30) is below '_' (0x5F), and actions (0x59)
	 * follows action_text (0x58) because 's' (0x73) is above '_'.
	 */
	public static final int action0 = 0x7f070053;
	public static final int action_container = 0x7f070054;
	public static final int action_divider = 0x7f070055;
	public static final int action_image = 0x7f070056;
	public static final int action_settings = 0x7f070057;
	public static final int action_text = 0x7f070058;
	public static final int actions = 0x7f070059;
	/**
	 * all (0x5a), async (0x5b) and background (0x5c) are placed by spelling alone; async follows
	 * all because 's' is above 'l'.
	 */
	public static final int all = 0x7f07005a;
	public static final int async = 0x7f07005b;
	public static final int background = 0x7f07005c;
	public static final int bar_camera_background_layout = 0x7f07005d;
	public static final int bar_lastactive_plugin_background_layout = 0x7f07005e;
	public static final int bar_menu_background_layout = 0x7f07005f;
	public static final int bar_plugin_background_layout = 0x7f070060;
	public static final int blocking = 0x7f070061;
	public static final int bottom = 0x7f070062;
	public static final int btn_donotsend = 0x7f070063;
	public static final int btn_send = 0x7f070064;
	/**
	 * camera_bar (0x65) precedes camera_bar_imagebutton (0x66) by the prefix rule, and
	 * camera_mode_flash and camera_mode_zoom fall between the infotext and overlays names because
	 * 'm' lies between 'i' and 'o'.
	 */
	public static final int camera_bar = 0x7f070065;
	public static final int camera_bar_imagebutton = 0x7f070066;
	public static final int camera_infotext = 0x7f070067;
	public static final int camera_infotext_layout = 0x7f070068;
	public static final int camera_mode_flash = 0x7f070069;
	public static final int camera_mode_zoom = 0x7f07006a;
	public static final int camera_overlays_layout = 0x7f07006b;
	public static final int camera_preview = 0x7f07006c;
	public static final int cancel_action = 0x7f07006d;
	/**
	 * center (0x6e) precedes center_horizontal and center_vertical by the prefix rule, and
	 * chronometer (0x71) follows them because 'h' is above 'e'.
	 */
	public static final int center = 0x7f07006e;
	public static final int center_horizontal = 0x7f07006f;
	public static final int center_vertical = 0x7f070070;
	public static final int chronometer = 0x7f070071;
	public static final int clip_horizontal = 0x7f070072;
	public static final int clip_vertical = 0x7f070073;
	public static final int debugText = 0x7f070074;
	public static final int debugTextView = 0x7f070075;
	/**
	 * decode_mode_1d (0x76) and decode_mode_2d sort by digit, and decode_mode_layout (0x78)
	 * follows because digits are below lowercase letters.
	 */
	public static final int decode_mode_1d = 0x7f070076;
	public static final int decode_mode_2d = 0x7f070077;
	public static final int decode_mode_layout = 0x7f070078;
	/**
	 * Each edit name is followed by its _header name whenever the shorter name is a prefix of the
	 * longer, as with editcity (0x79) and editcity_header (0x7a).
	 */
	public static final int editcity = 0x7f070079;
	public static final int editcity_header = 0x7f07007a;
	public static final int editcountry = 0x7f07007b;
	public static final int editcountry_header = 0x7f07007c;
	/**
	 * editdateofbirth (0x7d) and editdob_header (0x7e) are adjacent even though neither is a
	 * prefix of the other: 'a' (0x61) is below 'o' (0x6F) and no name sorts between them.
	 */
	public static final int editdateofbirth = 0x7f07007d;
	public static final int editdob_header = 0x7f07007e;
	public static final int editemail = 0x7f07007f;
	public static final int editemail_header = 0x7f070080;
	public static final int editforename = 0x7f070081;
	public static final int editforename_header = 0x7f070082;
	public static final int editmisc = 0x7f070083;
	public static final int editmisc_header = 0x7f070084;
	public static final int editphone = 0x7f070085;
	public static final int editphone_header = 0x7f070086;
	public static final int editpostcode = 0x7f070087;
	public static final int editpostcode_header = 0x7f070088;
	public static final int editsex = 0x7f070089;
	public static final int editsex_header = 0x7f07008a;
	public static final int editstate = 0x7f07008b;
	public static final int editstate_header = 0x7f07008c;
	public static final int editstreetaddress = 0x7f07008d;
	public static final int editstreetaddress_header = 0x7f07008e;
	public static final int editsurname = 0x7f07008f;
	public static final int editsurname_header = 0x7f070090;
	/**
	 * end (0x91) precedes end_padder (0x92), and fill (0x93) precedes fill_horizontal (0x94),
	 * because order is taken on the full name, not on underscore-separated words.
	 */
	public static final int end = 0x7f070091;
	public static final int end_padder = 0x7f070092;
	public static final int fill = 0x7f070093;
	public static final int fill_horizontal = 0x7f070094;
	public static final int fill_vertical = 0x7f070095;
	public static final int flipper = 0x7f070096;
	public static final int forever = 0x7f070097;
	public static final int guideMainlayout = 0x7f070098;
	public static final int guideText1 = 0x7f070099;
	public static final int guideText2 = 0x7f07009a;
	public static final int guideText3 = 0x7f07009b;
	public static final int guideText4 = 0x7f07009c;
	/**
	 * history (0x9d) and its four suffixed names take five consecutive ids up to 0xa1;
	 * history_icon precedes history_linearlayout because 'i' (0x69) is below 'l' (0x6C).
	 */
	public static final int history = 0x7f07009d;
	public static final int history_icon = 0x7f07009e;
	public static final int history_linearlayout = 0x7f07009f;
	public static final int history_name = 0x7f0700a0;
	public static final int history_other = 0x7f0700a1;
	public static final int icon = 0x7f0700a2;
	public static final int icon_group = 0x7f0700a3;
	public static final int image = 0x7f0700a4;
	public static final int imageButton_splash_loading = 0x7f0700a5;
	public static final int imageView_image = 0x7f0700a6;
	public static final int imageView_menu_screen_world = 0x7f0700a7;
	public static final int imageView_splash_logo = 0x7f0700a8;
	public static final int imageView_splash_world = 0x7f0700a9;
	public static final int info = 0x7f0700aa;
	public static final int italic = 0x7f0700ab;
	public static final int layout_root = 0x7f0700ac;
	public static final int left = 0x7f0700ad;
	public static final int line1 = 0x7f0700ae;
	public static final int line3 = 0x7f0700af;
	public static final int linearLayout1 = 0x7f0700b0;
	public static final int media_actions = 0x7f0700b1;
	/**
	 * menu_bar_imagebutton (0xb2) precedes menu_bottom_layout (0xb3) because 'a' is below 'o', and
	 * every menu_ name precedes menuitem_about (0xb7) because '_' (0x5F) is below 'i' (0x69).
	 */
	public static final int menu_bar_imagebutton = 0x7f0700b2;
	public static final int menu_bottom_layout = 0x7f0700b3;
	public static final int menu_screen_layout_for_news = 0x7f0700b4;
	public static final int menu_screen_listview = 0x7f0700b5;
	public static final int menu_settings = 0x7f0700b6;
	public static final int menuitem_about = 0x7f0700b7;
	public static final int menuitem_call = 0x7f0700b8;
	public static final int menuitem_copy = 0x7f0700b9;
	public static final int menuitem_guide = 0x7f0700ba;
	public static final int menuitem_history = 0x7f0700bb;
	public static final int menuitem_open_in_browser = 0x7f0700bc;
	/**
	 * menuitem_plugin_delete (0xbd) comes before menuitem_plugings (0xbe) because after the shared
	 * 'menuitem_plugin' the next characters are '_' (0x5F) and 'g' (0x67).
	 */
	public static final int menuitem_plugin_delete = 0x7f0700bd;
	public static final int menuitem_plugings = 0x7f0700be;
	public static final int menuitem_send_as_sms = 0x7f0700bf;
	public static final int menuitem_settings = 0x7f0700c0;
	public static final int menuitem_tipfriend = 0x7f0700c1;
	public static final int menuitem_userinfo = 0x7f0700c2;
	/**
	 * menuscreen_row_ entries fill 0xc3 to 0xc6 and menuscreen_rowtext_layout takes 0xc7, because
	 * after 'menuscreen_row' '_' (0x5F) is below 't' (0x74).
	 */
	public static final int menuscreen_row_icon = 0x7f0700c3;
	public static final int menuscreen_row_layout = 0x7f0700c4;
	public static final int menuscreen_row_text = 0x7f0700c5;
	public static final int menuscreen_row_text2 = 0x7f0700c6;
	public static final int menuscreen_rowtext_layout = 0x7f0700c7;
	public static final int none = 0x7f0700c8;
	public static final int normal = 0x7f0700c9;
	public static final int notification_background = 0x7f0700ca;
	public static final int notification_main_column = 0x7f0700cb;
	public static final int notification_main_column_container = 0x7f0700cc;
	/**
	 * The outbox_fragment_radiobutton_ ids follow the alphabetical order of their suffixes, 0xcd
	 * for all through 0xd2 for ready; ignored precedes inbox because 'g' is below 'n'.
	 */
	public static final int outbox_fragment_radiobutton_all = 0x7f0700cd;
	public static final int outbox_fragment_radiobutton_done = 0x7f0700ce;
	public static final int outbox_fragment_radiobutton_error = 0x7f0700cf;
	public static final int outbox_fragment_radiobutton_ignored = 0x7f0700d0;
	public static final int outbox_fragment_radiobutton_inbox = 0x7f0700d1;
	public static final int outbox_fragment_radiobutton_ready = 0x7f0700d2;
	public static final int outbox_fragment_topfilter = 0x7f0700d3;
	public static final int outbox_fragment_topradiogroup = 0x7f0700d4;
	/**
	 * outbox_item_list_fragment (0xd5) precedes outbox_toptext2_fragment (0xd6), which precedes
	 * outbox_toptext_fragment (0xd7) because '2' (0x32) is below '_' (0x5F).
	 */
	public static final int outbox_item_list_fragment = 0x7f0700d5;
	public static final int outbox_toptext2_fragment = 0x7f0700d6;
	public static final int outbox_toptext_fragment = 0x7f0700d7;
	public static final int outbox_view_fragment = 0x7f0700d8;
	/**
	 * The overlay_ names at 0xd9 to 0xdb put 1d before 2d by digit, and overlay_1d_left precedes
	 * overlay_1d_right because 'l' is below 'r'.
	 */
	public static final int overlay_1d_left = 0x7f0700d9;
	public static final int overlay_1d_right = 0x7f0700da;
	public static final int overlay_2d = 0x7f0700db;
	/**
	 * pickDate (0xdc) precedes the plugin names because 'i' (0x69) is below 'l' (0x6C), and the
	 * uppercase 'F' at the seventh character puts pluginFormFragment names ahead of every plugin_
	 * name.
	 */
	public static final int pickDate = 0x7f0700dc;
	public static final int pluginFormFragmentMainlayout = 0x7f0700dd;
	public static final int pluginFormFragmentScrollView = 0x7f0700de;
	/**
	 * The plugin_ block runs from here (0xdf) to plugin_task_frame_layout (0x116), 56 entries,
	 * after the pluginForm names and before the pluginform names because '_' lies between the
	 * uppercase and lowercase letters in character order.
	 */
	public static final int plugin_bar_imagebutton = 0x7f0700df;
	public static final int plugin_fragment_frame = 0x7f0700e0;
	public static final int plugin_grid_layout = 0x7f0700e1;
	public static final int plugin_grid_layout_image = 0x7f0700e2;
	public static final int plugin_grid_layout_text = 0x7f0700e3;
	public static final int plugin_info_additional_description_textView = 0x7f0700e4;
	public static final int plugin_info_cancel_button = 0x7f0700e5;
	public static final int plugin_info_description_textView = 0x7f0700e6;
	public static final int plugin_info_header_textView = 0x7f0700e7;
	public static final int plugin_info_icon_imageView = 0x7f0700e8;
	public static final int plugin_info_install_button = 0x7f0700e9;
	public static final int plugin_info_main_layout = 0x7f0700ea;
	public static final int plugin_info_reinstall_button = 0x7f0700eb;
	public static final int plugin_info_version_textView = 0x7f0700ec;
	public static final int plugin_installed_row_icon = 0x7f0700ed;
	public static final int plugin_installed_row_indicator = 0x7f0700ee;
	public static final int plugin_installed_row_layout = 0x7f0700ef;
	public static final int plugin_installed_row_text = 0x7f0700f0;
	public static final int plugin_lastactive_imagebutton = 0x7f0700f1;
	public static final int plugin_lastactive_textview = 0x7f0700f2;
	public static final int plugin_offlinedata_bottombutton = 0x7f0700f3;
	/**
	 * plugin_outbox_row (0xf4) precedes its six longer variants by the prefix rule, and
	 * plugin_outbox_row_type (0xfa) precedes plugin_outbox_status_image (0xfb) because 'r' (0x72)
	 * is below 's' (0x73).
	 */
	public static final int plugin_outbox_row = 0x7f0700f4;
	public static final int plugin_outbox_row_automatic = 0x7f0700f5;
	public static final int plugin_outbox_row_error_message = 0x7f0700f6;
	public static final int plugin_outbox_row_sendprogress = 0x7f0700f7;
	public static final int plugin_outbox_row_text_count = 0x7f0700f8;
	public static final int plugin_outbox_row_text_message = 0x7f0700f9;
	public static final int plugin_outbox_row_type = 0x7f0700fa;
	public static final int plugin_outbox_status_image = 0x7f0700fb;
	public static final int plugin_outbox_status_text = 0x7f0700fc;
	public static final int plugin_outbox_statuslayout = 0x7f0700fd;
	public static final int plugin_pluginstarterheader_textview = 0x7f0700fe;
	public static final int plugin_pluginstartermain_layout = 0x7f0700ff;
	public static final int plugin_pluginstartertextView = 0x7f070100;
	/**
	 * plugin_row_button1 to plugin_row_text2 (0x101 to 0x108) precede plugin_rowtext_layout
	 * (0x109) because '_' is below 't', and plugin_rowtext_layout2 (0x10a) follows it by the
	 * prefix rule.
	 */
	public static final int plugin_row_button1 = 0x7f070101;
	public static final int plugin_row_button2 = 0x7f070102;
	public static final int plugin_row_icon = 0x7f070103;
	public static final int plugin_row_layout = 0x7f070104;
	public static final int plugin_row_layout_label = 0x7f070105;
	public static final int plugin_row_layout_separator = 0x7f070106;
	public static final int plugin_row_text = 0x7f070107;
	public static final int plugin_row_text2 = 0x7f070108;
	public static final int plugin_rowtext_layout = 0x7f070109;
	public static final int plugin_rowtext_layout2 = 0x7f07010a;
	public static final int plugin_scrollview_root = 0x7f07010b;
	public static final int plugin_shop_row_icon = 0x7f07010c;
	public static final int plugin_shop_row_layout = 0x7f07010d;
	public static final int plugin_shop_row_text = 0x7f07010e;
	public static final int plugin_shopgrid_button = 0x7f07010f;
	public static final int plugin_shopgrid_button_layout = 0x7f070110;
	public static final int plugin_shopgrid_gear_button = 0x7f070111;
	public static final int plugin_shopgrid_icon = 0x7f070112;
	public static final int plugin_shopgrid_layout = 0x7f070113;
	public static final int plugin_shopgrid_text = 0x7f070114;
	public static final int plugin_shopgrid_text2 = 0x7f070115;
	public static final int plugin_task_frame_layout = 0x7f070116;
	/**
	 * pluginformFragmentbutton (0x117) follows the plugin_ block because 'f' (0x66) is above '_'
	 * (0x5F), and precedes pluginformfragmentlayout because uppercase 'F' is below lowercase 'f'.
	 */
	public static final int pluginformFragmentbutton = 0x7f070117;
	public static final int pluginformfragmentlayout = 0x7f070118;
	public static final int pluginimagefragmentlayout = 0x7f070119;
	/**
	 * plugininputtextfragmentTextlayout (0x11a) precedes plugininputtextfragmentbutton (0x11b)
	 * because uppercase 'T' (0x54) is below lowercase 'b' (0x62), so case alone can change the
	 * order of otherwise matching names.
	 */
	public static final int plugininputtextfragmentTextlayout = 0x7f07011a;
	public static final int plugininputtextfragmentbutton = 0x7f07011b;
	public static final int plugininputtextfragmenteditText = 0x7f07011c;
	public static final int plugininputtextfragmentlayout = 0x7f07011d;
	public static final int plugininputtextfragmenttextView = 0x7f07011e;
	public static final int pluginrecordaudiofragmentlayout = 0x7f07011f;
	public static final int pluginsendfilefragmentlayout = 0x7f070120;
	public static final int pluginsendfilefragmenttextview = 0x7f070121;
	/**
	 * pluginshop_tab_image (0x122) and pluginshop_tab_text (0x123) follow the pluginsendfile names
	 * because 'h' (0x68) is above 'e' (0x65), and precede pluginwwwtaskfragmentlayout (0x124).
	 */
	public static final int pluginshop_tab_image = 0x7f070122;
	public static final int pluginshop_tab_text = 0x7f070123;
	public static final int pluginwwwtaskfragmentlayout = 0x7f070124;
	/**
	 * progress (0x125) precedes progressgradient (0x126) by the prefix rule, and right, right_icon
	 * and right_side follow at 0x127 to 0x129.
	 */
	public static final int progress = 0x7f070125;
	public static final int progressgradient = 0x7f070126;
	public static final int right = 0x7f070127;
	public static final int right_icon = 0x7f070128;
	public static final int right_side = 0x7f070129;
	/**
	 * splashScreen (0x12a) precedes splashScreen_image and splashScreen_layout, and start (0x12d)
	 * precedes startCameraButton (0x12e), by the same prefix rule.
	 */
	public static final int splashScreen = 0x7f07012a;
	public static final int splashScreen_image = 0x7f07012b;
	public static final int splashScreen_layout = 0x7f07012c;
	public static final int start = 0x7f07012d;
	public static final int startCameraButton = 0x7f07012e;
	public static final int status_bar_latest_event_content = 0x7f07012f;
	/**
	 * tag_transition_group (0x130) precedes the tag_unhandled_ names because 't' is below 'u', and
	 * key_event_manager precedes key_listeners because 'e' is below 'l'.
	 */
	public static final int tag_transition_group = 0x7f070130;
	public static final int tag_unhandled_key_event_manager = 0x7f070131;
	public static final int tag_unhandled_key_listeners = 0x7f070132;
	/**
	 * text (0x133), text2 (0x134) and textView1 (0x135) show a digit sorting before an uppercase
	 * letter: '2' (0x32) is below 'V' (0x56).
	 */
	public static final int text = 0x7f070133;
	public static final int text2 = 0x7f070134;
	public static final int textView1 = 0x7f070135;
	/**
	 * The textView_ block runs from 0x136 to 0x149; textView_header precedes textView_headerImage
	 * by the prefix rule, and the textView_image_ names precede textView_mainLayout because 'i' is
	 * below 'm'.
	 */
	public static final int textView_bar = 0x7f070136;
	public static final int textView_header = 0x7f070137;
	public static final int textView_headerImage = 0x7f070138;
	public static final int textView_headerLayout = 0x7f070139;
	public static final int textView_headerSpacer = 0x7f07013a;
	public static final int textView_image_call = 0x7f07013b;
	public static final int textView_image_copy = 0x7f07013c;
	public static final int textView_image_send = 0x7f07013d;
	public static final int textView_image_www = 0x7f07013e;
	public static final int textView_mainLayout = 0x7f07013f;
	public static final int textView_splash_additional = 0x7f070140;
	public static final int textView_splash_loading = 0x7f070141;
	public static final int textView_splash_plugin = 0x7f070142;
	public static final int textView_splash_upcode = 0x7f070143;
	public static final int textView_text = 0x7f070144;
	public static final int textView_textLayout = 0x7f070145;
	public static final int textView_text_call = 0x7f070146;
	public static final int textView_text_copy = 0x7f070147;
	public static final int textView_text_send = 0x7f070148;
	public static final int textView_text_www = 0x7f070149;
	/**
	 * time (0x14a), title (0x14b), top (0x14c) and toptitle (0x14d) follow from 'm' below 't' and
	 * 'i' below 'o' and from the prefix rule; the toptitle_ entries then run to 0x158.
	 */
	public static final int time = 0x7f07014a;
	public static final int title = 0x7f07014b;
	public static final int top = 0x7f07014c;
	public static final int toptitle = 0x7f07014d;
	public static final int toptitle_arrows = 0x7f07014e;
	public static final int toptitle_image = 0x7f07014f;
	/**
	 * toptitle_logout (0x150) precedes toptitle_logout_image and toptitle_logout_text, and
	 * toptitle_main (0x153) follows them because 'm' is above 'l'.
	 */
	public static final int toptitle_logout = 0x7f070150;
	public static final int toptitle_logout_image = 0x7f070151;
	public static final int toptitle_logout_text = 0x7f070152;
	public static final int toptitle_main = 0x7f070153;
	public static final int toptitle_onlinecontent_ball = 0x7f070154;
	public static final int toptitle_outbox = 0x7f070155;
	public static final int toptitle_progressbarSpot = 0x7f070156;
	public static final int toptitle_subtitle = 0x7f070157;
	public static final int toptitle_text = 0x7f070158;
	/**
	 * userinfoheader (0x159) precedes view1 to view4 (0x15a to 0x15d) because 'u' is below 'v',
	 * and the view names sort by their final digit.
	 */
	public static final int userinfoheader = 0x7f070159;
	public static final int view1 = 0x7f07015a;
	public static final int view2 = 0x7f07015b;
	public static final int view3 = 0x7f07015c;
	public static final int view4 = 0x7f07015d;
	/**
	 * waitprogressBar1 (0x15e) precedes waittextView1 (0x15f) because 'p' is below 't'.
	 */
	public static final int waitprogressBar1 = 0x7f07015e;
	public static final int waittextView1 = 0x7f07015f;
	public static final int wwwtaskfragmentLayout_full = 0x7f070160;
	/**
	 * The last and largest id: 0x7f070161 = 2131165184 + 353 = 2131165537, so offsets run 0 to 353
	 * across 354 constants; all lie below 0x7fffffff, so every id is a positive int and numeric
	 * order matches list order.
	 */
	public static final int zoom_seekBar = 0x7f070161;

}
