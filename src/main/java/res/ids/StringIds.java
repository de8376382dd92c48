package res.ids;

/**
 * Holds one string resource identifier as a static constant, in a class that cannot be
 * instantiated.
 */
public final class StringIds {
    private StringIds() { }
	public static final int status_bar_notification_info_overflow = 0x7f0c007d;
}
