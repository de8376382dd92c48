/*
 * Holds integer identifiers for attribute resources, most of them font-related, as compile-time
 * constants in one class that cannot be instantiated.
 */
package res.ids;

public final class AttrIds {
    /**
     * The private constructor blocks instances, so callers read the static fields directly.
     */
    private AttrIds() { }
	public static final int alpha = 0x7f030000;
	public static final int font = 0x7f030002;
	public static final int fontProviderAuthority = 0x7f030003;
	public static final int fontProviderCerts = 0x7f030004;
	public static final int fontProviderFetchStrategy = 0x7f030005;
	public static final int fontProviderFetchTimeout = 0x7f030006;
	public static final int fontProviderPackage = 0x7f030007;
	public static final int fontProviderQuery = 0x7f030008;
	public static final int fontStyle = 0x7f030009;
	public static final int fontVariationSettings = 0x7f03000a;
	public static final int fontWeight = 0x7f03000b;
	public static final int ttcIndex = 0x7f030014;
}
