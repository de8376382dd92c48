package fi.elratix.upcode.util;

import android.content.Context;

/**
 * logEvent has no side effects, so any arguments, including null, are accepted.
 */
public class TrackingHelper
{
    /**
     * Records a tracking event. This implementation does nothing.
     */
    public void logEvent(final Context context, final String category, final int value, final float amount, final String action, final String label, final String extra) {
    }
}
