/*
 * Collects integer identifiers for drawable resources used as notification, icon, tile and action
 * backgrounds. They are static final constants in a class that exists only as a namespace.
 */
package res.ids;

public final class DrawableIds {
    /**
     * The private constructor means the class is never instantiated.
     */
    private DrawableIds() { }
	/**
	 * As compile-time constants, these values are inlined into referencing code, so changing one
	 * means recompiling its users.
	 */
	public static final int notification_action_background = 0x7f0600b7;
	public static final int notification_bg = 0x7f0600b8;
	public static final int notification_bg_low = 0x7f0600b9;
	public static final int notification_bg_low_normal = 0x7f0600ba;
	public static final int notification_bg_low_pressed = 0x7f0600bb;
	public static final int notification_bg_normal = 0x7f0600bc;
	public static final int notification_bg_normal_pressed = 0x7f0600bd;
	public static final int notification_icon_background = 0x7f0600be;
	public static final int notification_template_icon_bg = 0x7f0600bf;
	public static final int notification_template_icon_low_bg = 0x7f0600c0;
	public static final int notification_tile_bg = 0x7f0600c1;
	public static final int notify_panel_notification_icon_bg = 0x7f0600c2;
}
