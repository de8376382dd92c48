/*
 * Holds a fixed integer id for the snap sound. The class cannot be instantiated.
 */
package fi.elratix.upcode;

public final class SoundIds {

    public static final int snapsound = 2131427328;

    private SoundIds() {
    }
}
