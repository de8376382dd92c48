/*
 * Maps string names to fixed int identifiers as public static final constants, with nothing
 * computed at run time. The values rise by one from the first constant to the last, in the order
 * the names are listed.
 */
package fi.elratix.upcode;

/**
 * Every field is a compile-time constant, so code using these names gets the value copied in when
 * it is compiled; changing a value here only takes effect in classes that are recompiled.
 */
public final class StringResourceIds {
    /**
     * Names are in character-code order, so this capitalized name comes before all lowercase
     * names.
     */
    public static final int ItemsInOutboxQuery = 2131492864;
    public static final int about = 2131492865;
    public static final int about_part1 = 2131492866;
    public static final int action_settings = 2131492867;
    public static final int activate_standard_upcode = 2131492868;
    public static final int activate_text = 2131492869;
    public static final int activatingPluginMessage = 2131492870;
    public static final int activating_plugin_text = 2131492871;
    public static final int active_plugin_text = 2131492872;
    /**
     * Names that differ only by a suffix, such as active_plugin_text and
     * active_plugin_text_capital, are separate constants with separate values.
     */
    public static final int active_plugin_text_capital = 2131492873;
    public static final int all_plugins_are_deactivated_text = 2131492874;
    /**
     * SplashInfoUpdater reads R.string.app_name, plugin_version_text and plugin_version rather
     * than these constants.
     */
    public static final int app_name = 2131492875;
    public static final int autofocus = 2131492876;
    public static final int autofocus_summary = 2131492877;
    public static final int barcodemode = 2131492878;
    public static final int barcodeoff = 2131492879;
    public static final int call = 2131492880;
    public static final int camera = 2131492881;
    public static final int cancel = 2131492882;
    public static final int cancelRequiredTask = 2131492883;
    public static final int cancel_text = 2131492884;
    public static final int cannotloadproviders = 2131492885;
    public static final int capture = 2131492886;
    public static final int city = 2131492887;
    public static final int code_range_text = 2131492888;
    public static final int coderead = 2131492889;
    public static final int copied_to_clipboard = 2131492890;
    public static final int copy = 2131492891;
    public static final int country = 2131492892;
    public static final int dateofbirth = 2131492893;
    public static final int deactivate_text = 2131492894;
    public static final int delete = 2131492895;
    public static final int delete_text = 2131492896;
    public static final int details = 2131492897;
    public static final int dmmode = 2131492898;
    public static final int donotsend = 2131492899;
    public static final int download_tab = 2131492900;
    public static final int downloandurl = 2131492901;
    public static final int ean_default_set = 2131492902;
    public static final int eanprovider = 2131492903;
    public static final int eanprovider_long = 2131492904;
    public static final int email = 2131492905;
    public static final int exit = 2131492906;
    public static final int expiration_date_text = 2131492907;
    public static final int external_data_text = 2131492908;
    public static final int female = 2131492909;
    public static final int fillinuserinfo = 2131492910;
    public static final int fillui = 2131492911;
    public static final int forename = 2131492912;
    public static final int guide = 2131492913;
    /**
     * guide1 through guide4 are consecutive, so guide1 + k equals the value of guide(k+1) for k
     * from 0 to 3, as long as the list stays sorted with no gaps.
     */
    public static final int guide1 = 2131492914;
    public static final int guide2 = 2131492915;
    public static final int guide3 = 2131492916;
    public static final int guide4 = 2131492917;
    public static final int history = 2131492918;
    public static final int imageView_description = 2131492919;
    public static final int initializing_camera_text = 2131492920;
    public static final int install = 2131492921;
    public static final int installed_tab = 2131492922;
    public static final int installing = 2131492923;
    public static final int installing_text = 2131492924;
    public static final int invalid_user_error = 2131492925;
    public static final int launching_text = 2131492926;
    public static final int loading_ean_list = 2131492927;
    public static final int loading_ean_list_header = 2131492928;
    public static final int loading_text = 2131492929;
    public static final int login_activity_login_btn = 2131492930;
    public static final int login_activity_password_hint = 2131492931;
    public static final int login_activity_username_hint = 2131492932;
    public static final int male = 2131492933;
    public static final int menu = 2131492934;
    public static final int menu_settings = 2131492935;
    public static final int misc = 2131492936;
    public static final int na = 2131492937;
    public static final int news_text = 2131492938;
    /**
     * The dialog in SendConfirmDialogTask reads R.string.yes, R.string.no and R.string.sendui, not
     * these constants.
     */
    public static final int no = 2131492939;
    public static final int no_history = 2131492940;
    public static final int no_installed_plugins = 2131492941;
    public static final int ok = 2131492942;
    public static final int open_in_browser = 2131492943;
    /**
     * The outbox_dialog constants form one consecutive run from outbox_dialog_cancel to
     * outbox_dialog_send.
     */
    public static final int outbox_dialog_cancel = 2131492944;
    public static final int outbox_dialog_delete = 2131492945;
    public static final int outbox_dialog_ignore = 2131492946;
    public static final int outbox_dialog_ok = 2131492947;
    public static final int outbox_dialog_send = 2131492948;
    public static final int outbox_dialog_text_created = 2131492949;
    public static final int outbox_this_message_blocks_sending = 2131492950;
    public static final int outbox_title_text_items = 2131492951;
    public static final int phone = 2131492952;
    public static final int pickdate = 2131492953;
    public static final int please_wait = 2131492954;
    public static final int plugin = 2131492955;
    public static final int plugin_delete = 2131492956;
    public static final int plugin_information_text = 2131492957;
    public static final int plugin_q = 2131492958;
    public static final int plugin_version = 2131492959;
    public static final int plugin_version_text = 2131492960;
    public static final int plugins = 2131492961;
    public static final int postcode = 2131492962;
    public static final int ready = 2131492963;
    public static final int reinstall_text = 2131492964;
    public static final int retrieving_plugins = 2131492965;
    public static final int search = 2131492966;
    public static final int see_whats_new = 2131492967;
    public static final int send = 2131492968;
    public static final int send_as_sms = 2131492969;
    public static final int send_sms = 2131492970;
    public static final int sending_file = 2131492971;
    public static final int sendui = 2131492972;
    /**
     * This settings value differs from SettingsResourceIds.settings, so the two constants are not
     * interchangeable.
     */
    public static final int settings = 2131492973;
    /**
     * The eight settings_menu_hint constants run consecutively from about to tipafriend.
     */
    public static final int settings_menu_hint_about = 2131492974;
    public static final int settings_menu_hint_addons = 2131492975;
    public static final int settings_menu_hint_details = 2131492976;
    public static final int settings_menu_hint_guide = 2131492977;
    public static final int settings_menu_hint_history = 2131492978;
    public static final int settings_menu_hint_personal_code = 2131492979;
    public static final int settings_menu_hint_settings = 2131492980;
    public static final int settings_menu_hint_tipafriend = 2131492981;
    public static final int sex = 2131492982;
    public static final int show_password_text = 2131492983;
    public static final int sms_sent = 2131492984;
    public static final int sms_sent_failed = 2131492985;
    public static final int start = 2131492986;
    public static final int startrecording = 2131492987;
    public static final int state = 2131492988;
    public static final int status_bar_notification_info_overflow = 2131492989;
    public static final int stoprecording = 2131492990;
    public static final int streetaddress = 2131492991;
    public static final int surname = 2131492992;
    public static final int taptofocus = 2131492993;
    public static final int tipafriend = 2131492994;
    public static final int tipfriend = 2131492995;
    public static final int title_activity_offline_data = 2131492996;
    public static final int type_text = 2131492997;
    public static final int upcode_about_text = 2131492998;
    public static final int upcode_email = 2131492999;
    public static final int updatingPluginMessage = 2131493000;
    public static final int updating_text = 2131493001;
    public static final int version_text = 2131493002;
    public static final int whats_new_1 = 2131493003;
    /**
     * yes holds the highest value; the 141 constants span 140 steps up from ItemsInOutboxQuery.
     */
    public static final int yes = 2131493004;

    /**
     * Private constructor keeps outside code from creating instances.
     */
    private StringResourceIds() {}
}
