/*
 * Lists 302 integer drawable ids in one flat table of public constants that are read statically;
 * the private constructor at the end prevents instances. Values rise by one per constant in the
 * listed order, so an id's low 16 bits give its position in the list.
 */
package fi.elratix.upcode;

/**
 * Every value shares the high bytes 0x7f and 0x06 and differs only in its low 16 bits: about is
 * 0x7f060000, entry 0, and zoom_out, the last, is 0x7f06012d, entry 301, which gives the count of
 * 302.
 */
public final class DrawableIds {
    public static final int about=0x7f060000;
    public static final int about_view_plugin_drawable=0x7f060001;
    public static final int alarm=0x7f060002;
    public static final int alarm_check=0x7f060003;
    public static final int alarm_off=0x7f060004;
    public static final int alarm_on=0x7f060005;
    public static final int android_start=0x7f060006;
    public static final int app=0x7f060007;
    public static final int app_globe=0x7f060008;
    public static final int app_lock=0x7f060009;
    public static final int app_remove=0x7f06000a;
    public static final int arrow=0x7f06000b;
    public static final int arrow_circle_left=0x7f06000c;
    public static final int arrow_circle_right=0x7f06000d;
    public static final int arrow_down=0x7f06000e;
    public static final int arrow_left=0x7f06000f;
    public static final int arrow_right=0x7f060010;
    public static final int arrow_up=0x7f060011;
    public static final int attach=0x7f060012;
    public static final int auction=0x7f060013;
    /**
     * bar_camera through bar_camera_selected_background take entries 0x14 to 0x18, five ids for
     * the plain image and its normal, pressed, processing and selected variants.
     */
    public static final int bar_camera=0x7f060014;
    public static final int bar_camera_normal_background=0x7f060015;
    public static final int bar_camera_pressed_background=0x7f060016;
    public static final int bar_camera_processing=0x7f060017;
    public static final int bar_camera_selected_background=0x7f060018;
    public static final int bar_cancel=0x7f060019;
    public static final int bar_menu=0x7f06001a;
    public static final int bar_plugin=0x7f06001b;
    public static final int bar_text_view_copy=0x7f06001c;
    public static final int bar_text_view_send=0x7f06001d;
    public static final int bar_textview_call=0x7f06001e;
    public static final int bar_textview_open_www=0x7f06001f;
    public static final int book=0x7f060020;
    public static final int book_bookmark=0x7f060021;
    public static final int bookmark=0x7f060022;
    public static final int boolmark_add=0x7f060023;
    public static final int brightness=0x7f060024;
    public static final int brush=0x7f060025;
    public static final int bulb_off=0x7f060026;
    public static final int bulb_on=0x7f060027;
    public static final int calculator=0x7f060028;
    public static final int calendar=0x7f060029;
    public static final int call=0x7f06002a;
    public static final int camera=0x7f06002b;
    public static final int camera_aim=0x7f06002c;
    public static final int camera_drawable=0x7f06002d;
    /**
     * The six camera_mode ids run from 0x2e to 0x33.
     */
    public static final int camera_mode_auto=0x7f06002e;
    public static final int camera_mode_background=0x7f06002f;
    public static final int camera_mode_empty=0x7f060030;
    public static final int camera_mode_flash=0x7f060031;
    public static final int camera_mode_macro=0x7f060032;
    public static final int camera_mode_slider=0x7f060033;
    public static final int cancel=0x7f060034;
    public static final int cart=0x7f060035;
    public static final int case0=0x7f060036;
    public static final int chart_area=0x7f060037;
    public static final int chart_bar=0x7f060038;
    public static final int chart_bar1=0x7f060039;
    public static final int chart_bar_down=0x7f06003a;
    public static final int chart_bar_up=0x7f06003b;
    public static final int chart_down=0x7f06003c;
    public static final int chart_line=0x7f06003d;
    public static final int chart_pie=0x7f06003e;
    public static final int chart_up=0x7f06003f;
    public static final int checkmark=0x7f060040;
    public static final int checkmark_small=0x7f060041;
    public static final int clock=0x7f060042;
    public static final int code_generator_background=0x7f060043;
    public static final int comment=0x7f060044;
    public static final int comment_check=0x7f060045;
    public static final int comment_delete=0x7f060046;
    public static final int comment_minus=0x7f060047;
    public static final int comment_plus=0x7f060048;
    public static final int concole=0x7f060049;
    public static final int contrast=0x7f06004a;
    public static final int copy=0x7f06004b;
    public static final int copy2=0x7f06004c;
    public static final int credit_card=0x7f06004d;
    public static final int current=0x7f06004e;
    public static final int cursor3=0x7f06004f;
    public static final int cut=0x7f060050;
    /**
     * decode1d and decode2d (0x51, 0x52) and decode_mode_1d and decode_mode_2d (0x53, 0x54) share
     * their suffixes with the two DecodeMode values.
     */
    public static final int decode1d=0x7f060051;
    public static final int decode2d=0x7f060052;
    public static final int decode_mode_1d=0x7f060053;
    public static final int decode_mode_2d=0x7f060054;
    public static final int delete=0x7f060055;
    public static final int details=0x7f060056;
    public static final int dialog_alert=0x7f060057;
    public static final int dialog_bottom_bar=0x7f060058;
    public static final int disk=0x7f060059;
    public static final int display_off=0x7f06005a;
    public static final int display_on=0x7f06005b;
    /**
     * dm at 0x5c, like ean at 0x5f and qr at 0xeb, has the same name as a drawable that
     * HistoryAdapter shows through R.drawable when no plugin icon is found.
     */
    public static final int dm=0x7f06005c;
    public static final int document=0x7f06005d;
    public static final int document_empty=0x7f06005e;
    public static final int ean=0x7f06005f;
    public static final int empty=0x7f060060;
    public static final int favorites_add=0x7f060061;
    public static final int favorites_remove=0x7f060062;
    public static final int film=0x7f060063;
    public static final int flag=0x7f060064;
    public static final int flag1=0x7f060065;
    public static final int flash=0x7f060066;
    public static final int flash_off=0x7f060067;
    public static final int flash_on=0x7f060068;
    public static final int folder=0x7f060069;
    public static final int folder_bookmark=0x7f06006a;
    public static final int folder_in=0x7f06006b;
    /**
     * This font id, 0x7f06006c, differs from AttrIds.font in its second byte, so the two
     * same-named constants never hold equal values.
     */
    public static final int font=0x7f06006c;
    public static final int font_case=0x7f06006d;
    public static final int font_down=0x7f06006e;
    public static final int font_italic=0x7f06006f;
    public static final int font_p=0x7f060070;
    public static final int font_underline=0x7f060071;
    public static final int font_up=0x7f060072;
    public static final int frame=0x7f060073;
    public static final int full_dm=0x7f060074;
    public static final int gear=0x7f060075;
    public static final int gear_icon=0x7f060076;
    public static final int globe=0x7f060077;
    public static final int gray_ball=0x7f060078;
    public static final int green_ball=0x7f060079;
    /**
     * guide1 to guidedot4_light fill entries 0x7a to 0x91, which is 24 ids. They cover guide1 to
     * guide4 and guidedot1 to guidedot4, each as a plain, a _dark and a _light constant, so eight
     * names times three.
     */
    public static final int guide1=0x7f06007a;
    public static final int guide1_dark=0x7f06007b;
    public static final int guide1_light=0x7f06007c;
    public static final int guide2=0x7f06007d;
    public static final int guide2_dark=0x7f06007e;
    public static final int guide2_light=0x7f06007f;
    public static final int guide3=0x7f060080;
    public static final int guide3_dark=0x7f060081;
    public static final int guide3_light=0x7f060082;
    public static final int guide4=0x7f060083;
    public static final int guide4_dark=0x7f060084;
    public static final int guide4_light=0x7f060085;
    public static final int guidedot1=0x7f060086;
    public static final int guidedot1_dark=0x7f060087;
    public static final int guidedot1_light=0x7f060088;
    public static final int guidedot2=0x7f060089;
    public static final int guidedot2_dark=0x7f06008a;
    public static final int guidedot2_light=0x7f06008b;
    public static final int guidedot3=0x7f06008c;
    public static final int guidedot3_dark=0x7f06008d;
    public static final int guidedot3_light=0x7f06008e;
    public static final int guidedot4=0x7f06008f;
    public static final int guidedot4_dark=0x7f060090;
    public static final int guidedot4_light=0x7f060091;
    public static final int hat=0x7f060092;
    public static final int heart=0x7f060093;
    public static final int help=0x7f060094;
    public static final int help2=0x7f060095;
    public static final int history=0x7f060096;
    public static final int home=0x7f060097;
    public static final int ic_action_search=0x7f060098;
    public static final int icon=0x7f060099;
    public static final int inbox=0x7f06009a;
    public static final int info=0x7f06009b;
    public static final int key=0x7f06009c;
    public static final int keyboard=0x7f06009d;
    public static final int laptop=0x7f06009e;
    public static final int link=0x7f06009f;
    public static final int lock=0x7f0600a0;
    public static final int magnifier=0x7f0600a1;
    public static final int mail=0x7f0600a2;
    public static final int man=0x7f0600a3;
    public static final int med=0x7f0600a4;
    /**
     * menu_icon_bck to menu_icon_settings take 0xa5 to 0xae, ten ids. menu_icon_drawable, at 0xa8,
     * shares its name with the background that MenuScreenAdapter sets behind each row icon.
     */
    public static final int menu_icon_bck=0x7f0600a5;
    public static final int menu_icon_bck_pressed=0x7f0600a6;
    public static final int menu_icon_details=0x7f0600a7;
    public static final int menu_icon_drawable=0x7f0600a8;
    public static final int menu_icon_guide=0x7f0600a9;
    public static final int menu_icon_history=0x7f0600aa;
    public static final int menu_icon_info=0x7f0600ab;
    public static final int menu_icon_invite=0x7f0600ac;
    public static final int menu_icon_plugin=0x7f0600ad;
    public static final int menu_icon_settings=0x7f0600ae;
    public static final int menuitem_bgr=0x7f0600af;
    public static final int menuitem_bgr_pressed=0x7f0600b0;
    public static final int mic=0x7f0600b1;
    public static final int minus=0x7f0600b2;
    public static final int money=0x7f0600b3;
    public static final int moving=0x7f0600b4;
    public static final int myprogressbar=0x7f0600b5;
    public static final int note=0x7f0600b6;
    /**
     * notification_action_background to notify_panel_notification_icon_bg run from 0xb7 to 0xc2,
     * twelve ids in all.
     */
    public static final int notification_action_background=0x7f0600b7;
    public static final int notification_bg=0x7f0600b8;
    public static final int notification_bg_low=0x7f0600b9;
    public static final int notification_bg_low_normal=0x7f0600ba;
    public static final int notification_bg_low_pressed=0x7f0600bb;
    public static final int notification_bg_normal=0x7f0600bc;
    public static final int notification_bg_normal_pressed=0x7f0600bd;
    public static final int notification_icon_background=0x7f0600be;
    public static final int notification_template_icon_bg=0x7f0600bf;
    public static final int notification_template_icon_low_bg=0x7f0600c0;
    public static final int notification_tile_bg=0x7f0600c1;
    public static final int notify_panel_notification_icon_bg=0x7f0600c2;
    public static final int on_off=0x7f0600c3;
    public static final int outbox=0x7f0600c4;
    public static final int overlay=0x7f0600c5;
    public static final int overlay_av=0x7f0600c6;
    public static final int overlay_av1d=0x7f0600c7;
    public static final int overlaysmall=0x7f0600c8;
    public static final int paint=0x7f0600c9;
    public static final int paper_plane=0x7f0600ca;
    public static final int pencil=0x7f0600cb;
    public static final int phone=0x7f0600cc;
    public static final int photo=0x7f0600cd;
    public static final int play=0x7f0600ce;
    /**
     * From plugin at 0xcf to plugins_update at 0xe8 lie 26 consecutive plugin ids; the names
     * beginning with plugins start at 0xe2.
     */
    public static final int plugin=0x7f0600cf;
    public static final int plugin_add=0x7f0600d0;
    public static final int plugin_button=0x7f0600d1;
    public static final int plugin_button_for_green_bgr=0x7f0600d2;
    public static final int plugin_button_green_bgr=0x7f0600d3;
    public static final int plugin_camera=0x7f0600d4;
    public static final int plugin_deactivate_button=0x7f0600d5;
    public static final int plugin_delete_list=0x7f0600d6;
    public static final int plugin_grid_item_drawable=0x7f0600d7;
    public static final int plugin_info_dialog_drawable=0x7f0600d8;
    public static final int plugin_install_failed=0x7f0600d9;
    public static final int plugin_install_ok=0x7f0600da;
    public static final int plugin_plus=0x7f0600db;
    public static final int plugin_search=0x7f0600dc;
    public static final int plugin_selected_list=0x7f0600dd;
    public static final int plugin_tab=0x7f0600de;
    public static final int plugin_tab_line=0x7f0600df;
    public static final int plugin_tab_text=0x7f0600e0;
    public static final int plugin_top_title_arrow=0x7f0600e1;
    public static final int plugins=0x7f0600e2;
    public static final int plugins_add=0x7f0600e3;
    public static final int plugins_delete=0x7f0600e4;
    public static final int plugins_delete_list=0x7f0600e5;
    public static final int plugins_refresh=0x7f0600e6;
    public static final int plugins_remove=0x7f0600e7;
    public static final int plugins_update=0x7f0600e8;
    public static final int plus=0x7f0600e9;
    public static final int point=0x7f0600ea;
    public static final int qr=0x7f0600eb;
    public static final int radiobuttongroup=0x7f0600ec;
    public static final int red_ball=0x7f0600ed;
    public static final int reload=0x7f0600ee;
    public static final int reload2=0x7f0600ef;
    public static final int resize=0x7f0600f0;
    public static final int ribbon_btn=0x7f0600f1;
    public static final int ribbon_btn_pressed=0x7f0600f2;
    public static final int rounded=0x7f0600f3;
    public static final int rss=0x7f0600f4;
    public static final int ruler=0x7f0600f5;
    public static final int safe=0x7f0600f6;
    public static final int save=0x7f0600f7;
    public static final int settings=0x7f0600f8;
    public static final int shopping_bag=0x7f0600f9;
    public static final int smile=0x7f0600fa;
    public static final int smile_sad=0x7f0600fb;
    public static final int sms=0x7f0600fc;
    public static final int sound=0x7f0600fd;
    public static final int spanner=0x7f0600fe;
    public static final int speaker=0x7f0600ff;
    /**
     * spinner_selector is 0x7f060100, the first entry past 0xff, so from here on the low part
     * needs a third hex digit.
     */
    public static final int spinner_selector=0x7f060100;
    /**
     * splash_bck_gradient to splash_screen_world take 0x101 to 0x105. splash_loading, at 0x102,
     * shares its name with the image that mainActivity decodes for its spinning loader.
     */
    public static final int splash_bck_gradient=0x7f060101;
    public static final int splash_loading=0x7f060102;
    public static final int splash_loading_rectangle=0x7f060103;
    public static final int splash_logo=0x7f060104;
    public static final int splash_screen_world=0x7f060105;
    public static final int star=0x7f060106;
    public static final int stop=0x7f060107;
    public static final int storage=0x7f060108;
    public static final int sum=0x7f060109;
    public static final int tab_line2=0x7f06010a;
    public static final int tag=0x7f06010b;
    public static final int tag_add=0x7f06010c;
    public static final int tag_cancel=0x7f06010d;
    public static final int tag_remove=0x7f06010e;
    public static final int target=0x7f06010f;
    public static final int testglobe=0x7f060110;
    public static final int testi2_bgr=0x7f060111;
    public static final int testi_bgr=0x7f060112;
    public static final int tipafriend=0x7f060113;
    public static final int transparent=0x7f060114;
    public static final int trash=0x7f060115;
    public static final int trash_mac=0x7f060116;
    public static final int tray=0x7f060117;
    public static final int tray_full=0x7f060118;
    public static final int tray_mail=0x7f060119;
    /**
     * The eight video ids run from 0x11a to 0x121.
     */
    public static final int video=0x7f06011a;
    public static final int video_forward=0x7f06011b;
    public static final int video_next=0x7f06011c;
    public static final int video_pause=0x7f06011d;
    public static final int video_previous=0x7f06011e;
    public static final int video_rec=0x7f06011f;
    public static final int video_rewind=0x7f060120;
    public static final int video_stop=0x7f060121;
    public static final int volume_down=0x7f060122;
    public static final int volume_up=0x7f060123;
    public static final int wallet=0x7f060124;
    public static final int warning=0x7f060125;
    public static final int warning1=0x7f060126;
    public static final int whats_new1=0x7f060127;
    public static final int white=0x7f060128;
    public static final int wifi=0x7f060129;
    public static final int www=0x7f06012a;
    public static final int yellow_ball=0x7f06012b;
    public static final int zoom_in=0x7f06012c;
    /**
     * zoom_out closes the table at 0x12d, which is 301 in decimal.
     */
    public static final int zoom_out=0x7f06012d;

    private DrawableIds() {}
}
