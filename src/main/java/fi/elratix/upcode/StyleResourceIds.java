/*
 * Holds sixteen style identifiers as compile-time int constants with consecutive values.
 */
package fi.elratix.upcode;

public final class StyleResourceIds {
    /**
     * Values rise by one in listed order, which is character-code order, so formtaskSpinnerStyle,
     * with its lowercase start, comes last.
     */
    public static final int GridView = 2131558400;
    /**
     * The TextAppearance_Compat_Notification names form one consecutive run of ten values.
     */
    public static final int TextAppearance_Compat_Notification = 2131558401;
    public static final int TextAppearance_Compat_Notification_Info = 2131558402;
    public static final int TextAppearance_Compat_Notification_Info_Media = 2131558403;
    public static final int TextAppearance_Compat_Notification_Line2 = 2131558404;
    public static final int TextAppearance_Compat_Notification_Line2_Media = 2131558405;
    public static final int TextAppearance_Compat_Notification_Media = 2131558406;
    public static final int TextAppearance_Compat_Notification_Time = 2131558407;
    public static final int TextAppearance_Compat_Notification_Time_Media = 2131558408;
    public static final int TextAppearance_Compat_Notification_Title = 2131558409;
    public static final int TextAppearance_Compat_Notification_Title_Media = 2131558410;
    public static final int Theme_DarkText = 2131558411;
    public static final int Widget_Compat_NotificationActionContainer = 2131558412;
    public static final int Widget_Compat_NotificationActionText = 2131558413;
    public static final int Widget_Support_CoordinatorLayout = 2131558414;
    public static final int formtaskSpinnerStyle = 2131558415;

    /**
     * Private constructor keeps outside code from creating instances.
     */
    private StyleResourceIds() {}
}
