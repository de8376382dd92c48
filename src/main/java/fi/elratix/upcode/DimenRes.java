/*
 * Gathers int dimension identifiers as compile-time constants, read as DimenRes.name; callers hold
 * copies of the values, so changing one means rebuilding them. The 31 constants run from
 * 0x7f050000 to 0x7f05001e in declaration order, one step per line, with no gaps.
 */
package fi.elratix.upcode;

/**
 * Holds dimension resources.
 */
public final class DimenRes {

	/**
	 * Private and empty: the class only holds constants and cannot be instantiated from outside.
	 */
	private DimenRes() {
	}
	
	/**
	 * Its prefix 0x7f05 differs from the 0x7f04 of every ColorRes value, so no dimension value
	 * equals a color value.
	 */
	public final static int activity_horizontal_margin=0x7f050000;
	public final static int activity_vertical_margin=0x7f050001;
	public static final int compat_button_inset_horizontal_material=0x7f050002;
	public static final int compat_button_inset_vertical_material=0x7f050003;
	public static final int compat_button_padding_horizontal_material=0x7f050004;
	public static final int compat_button_padding_vertical_material=0x7f050005;
	public static final int compat_control_corner_material=0x7f050006;
	public static final int compat_notification_large_icon_max_height=0x7f050007;
	public static final int compat_notification_large_icon_max_width=0x7f050008;
	public static final int notification_action_icon_size=0x7f050009;
	public static final int notification_action_text_size=0x7f05000a;
	public static final int notification_big_circle_margin=0x7f05000b;
	public static final int notification_content_margin_start=0x7f05000c;
	public static final int notification_large_icon_height=0x7f05000d;
	public static final int notification_large_icon_width=0x7f05000e;
	public static final int notification_main_column_padding_top=0x7f05000f;
	public static final int notification_media_narrow_margin=0x7f050010;
	public static final int notification_right_icon_size=0x7f050011;
	public static final int notification_right_side_padding_top=0x7f050012;
	public static final int notification_small_icon_background_padding=0x7f050013;
	public static final int notification_small_icon_size_as_large=0x7f050014;
	public static final int notification_subtext_size=0x7f050015;
	public static final int notification_top_pad=0x7f050016;
	public static final int notification_top_pad_large_text=0x7f050017;
	public static final int padding_large=0x7f050018;
	public static final int padding_medium=0x7f050019;
	public static final int padding_small=0x7f05001a;
	public static final int subtitle_corner_radius=0x7f05001b;
	public static final int subtitle_outline_width=0x7f05001c;
	public static final int subtitle_shadow_offset=0x7f05001d;
	/**
	 * The last constant holds 0x7f05001e, 30 above the first, so a next one in the same pattern
	 * would take 0x7f05001f.
	 */
	public static final int subtitle_shadow_radius=0x7f05001e;
}
