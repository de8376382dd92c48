/*
 * Resource id constants for notification layouts, each packing package byte 0x7f, the type byte
 * and a 16-bit entry index, so 0x7f09000c is entry 12.
 */
package res.ids;

/**
 * Layout ids, type byte 0x09. The entry indices have gaps.
 */
public final class LayoutIds {
    private LayoutIds() { }
	public static final int notification_action = 0x7f090004;
	public static final int notification_action_tombstone = 0x7f090005;
	public static final int notification_template_custom_big = 0x7f09000c;
	public static final int notification_template_icon_group = 0x7f09000d;
	public static final int notification_template_part_chronometer = 0x7f090011;
	public static final int notification_template_part_time = 0x7f090012;
}
