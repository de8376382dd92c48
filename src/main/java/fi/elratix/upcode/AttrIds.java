/*
 * Lists 22 integer attribute ids, from 0x7f030000 for alpha up to 0x7f030015 for visible, rising
 * by one per constant. The private constructor prevents instances, so the fields are only read
 * statically.
 */
package fi.elratix.upcode;

public final class AttrIds {
    private AttrIds() {}

    public static final int alpha=0x7f030000;

    public static final int coordinatorLayoutStyle=0x7f030001;

    /**
     * This font id, 0x7f030002, cannot equal DrawableIds.font, 0x7f06006c, because the second byte
     * differs, 0x03 against 0x06, so the same name in both tables never collides.
     */
    public static final int font=0x7f030002;

    public static final int fontProviderAuthority=0x7f030003;

    public static final int fontProviderCerts=0x7f030004;

    public static final int fontProviderFetchStrategy=0x7f030005;

    public static final int fontProviderFetchTimeout=0x7f030006;

    public static final int fontProviderPackage=0x7f030007;

    public static final int fontProviderQuery=0x7f030008;

    public static final int fontStyle=0x7f030009;

    public static final int fontVariationSettings=0x7f03000a;

    public static final int fontWeight=0x7f03000b;

    public static final int keylines=0x7f03000c;

    public static final int layout_anchor=0x7f03000d;

    public static final int layout_anchorGravity=0x7f03000e;

    public static final int layout_behavior=0x7f03000f;

    public static final int layout_dodgeInsetEdges=0x7f030010;

    public static final int layout_insetEdge=0x7f030011;

    public static final int layout_keyline=0x7f030012;

    public static final int statusBarBackground=0x7f030013;

    public static final int ttcIndex=0x7f030014;

    public static final int visible=0x7f030015;

}
