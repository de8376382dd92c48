package fi.elratix.upcode;

/** Resource ids of integer resources.
 */
public final class IntegerResourceIds {

    private IntegerResourceIds() { } // Prevent instantiation
    
    /**
     * Type byte 0x08 keeps these apart from view ids (0x07); indices start at zero.
     */
    public static final int cancel_button_image_alpha = 0x7f080000;
	public static final int status_bar_notification_info_maxnum = 0x7f080001;
}
