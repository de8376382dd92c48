/*
 * Holds one integer resource identifier for status bar notification info, as a static constant.
 */
package res.ids;

public final class IntegerIds {
    private IntegerIds() { }
	public static final int status_bar_notification_info_maxnum = 0x7f080001;
}
