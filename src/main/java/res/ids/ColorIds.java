/*
 * Groups integer identifiers for colour resources used in notification and material text styling,
 * as static constants.
 */
package res.ids;

public final class ColorIds {
    private ColorIds() { }
	public static final int notification_action_color_filter = 0x7f040004;
	public static final int notification_icon_bg_color = 0x7f040005;
	public static final int ripple_material_light = 0x7f040010;
	public static final int secondary_text_default_material_light = 0x7f040012;
}
