/*
 * Holds integer identifiers for style resources: compat notification text appearances and
 * notification action widgets. They are kept as static constants in a class that cannot be
 * instantiated.
 */
package res.ids;

public final class StyleIds {
    private StyleIds() { }
	/**
	 * As compile-time constants, these values are inlined wherever they are read.
	 */
	public static final int TextAppearance_Compat_Notification = 0x7f0d0001;
	public static final int TextAppearance_Compat_Notification_Info = 0x7f0d0002;
	public static final int TextAppearance_Compat_Notification_Line2 = 0x7f0d0004;
	public static final int TextAppearance_Compat_Notification_Time = 0x7f0d0007;
	public static final int TextAppearance_Compat_Notification_Title = 0x7f0d0009;
	public static final int Widget_Compat_NotificationActionContainer = 0x7f0d000c;
	public static final int Widget_Compat_NotificationActionText = 0x7f0d000d;
}
