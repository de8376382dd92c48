package fi.elratix.upcode;

/**
 * Single drawable id kept as a fixed constant.
 */
public final class DrawableIds {
    private DrawableIds() {}

    public static final int sexlist=0x7f020000;

}
