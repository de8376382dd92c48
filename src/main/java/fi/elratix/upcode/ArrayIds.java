package fi.elratix.upcode;

/**
 * Single array id kept as a fixed constant.
 */
public final class ArrayIds {
    private ArrayIds() {}

    public static final int sexlist=0x7f020000;

}
