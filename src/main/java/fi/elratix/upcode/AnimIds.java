/*
 * Holds integer ids for four slide animations, in and out toward the left and the right, as
 * entries 0 to 3 under the 0x7f01 prefix; the class cannot be instantiated.
 */
package fi.elratix.upcode;

public final class AnimIds {
    private AnimIds() {}

    public static final int slide_left_in=0x7f010000;

    public static final int slide_left_out=0x7f010001;

    public static final int slide_right_in=0x7f010002;

    public static final int slide_right_out=0x7f010003;

}
