/*
 * Gathers int color identifiers as compile-time constants on a final class, read as ColorRes.name;
 * since Java copies such constants into the code that uses them, changing a value means
 * recompiling those users too.
 */
package fi.elratix.upcode;

/**
 * Hold color resources.
 */
public final class ColorRes {

	/**
	 * Empty and private, so no instance can be made from outside the class.
	 */
	private ColorRes() {
	}

	/**
	 * The 21 values cover 0x7f040000 to 0x7f040014 once each, out of declaration order, so no two
	 * names share one.
	 */
	public static final int dark_gray = 0x7f040001;

	public static final int white = 0x7f040014;

	public static final int light_grey = 0x7f040003;

	public final static int plugin_red=0x7f04000c;
	public final static int plugin_dark_green=0x7f04000a;
	public final static int plugin_green=0x7f04000b;
	public final static int plugin_yellow=0x7f04000e; 
	public final static int plugin_bck_red=0x7f040008; 
	public final static int plugin_bck_green=0x7f040007; 
	public final static int plugin_bck_yellow=0x7f040009; 
	
	public final static int black=0x7f040000; 
	public final static int plugin_tab_gray=0x7f04000d; 
	
	public static final int notification_icon_bg_color=0x7f040005; 
	public static final int ripple_material_light =0x7f040010; 
	public static final int secondary_text_default_material_light =0x7f040012; 
	public static final int secondary_text_default_material_dark =0x7f040011; 
	public static final int primary_text_default_material_dark = 0x7f04000f; 
	
	public static final int notification_material_background_media_default_color = 0x7f040006; 
	public static final int notification_action_color_filter = 0x7f040004; 

	public static final int upcode_yellow = 0x7f040013; 
	
	public static final int dark_gray_transparent=0x7f040002;
	
}
