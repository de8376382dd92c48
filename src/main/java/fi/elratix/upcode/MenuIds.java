/*
 * Holds nine int constants named after menus, with values rising by one in declaration order, in a
 * final class whose private constructor blocks instances. As compile-time constants, they are
 * inlined wherever they are used.
 */
package fi.elratix.upcode;

public final class MenuIds
{
    public static final int activity_debug = 2131361792;
    public static final int activity_front_camera_task = 2131361793;
    public static final int activity_wait_task = 2131361794;
    public static final int menu = 2131361795;
    public static final int myvideoplayer = 2131361796;
    public static final int offline_data = 2131361797;
    public static final int plugin_menu = 2131361798;
    public static final int plugin_message = 2131361799;
    public static final int textmenu = 2131361800;
    
    private MenuIds() {
    }
}
