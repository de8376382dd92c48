/*
 * Holds one menu entry: its icon resource, a title resource, the shown title and subtitle, and the
 * owning MenuScreenActivity. MenuScreenAdapter reads iconRes, title and subtitle.
 */
package fi.elratix.upcode;

public class MenuScreenItem
{
    final MenuScreenActivity menuActivity;

    public int iconRes;
    public int titleRes;
    public String title;
    public String subtitle;

    public MenuScreenItem(MenuScreenActivity menuActivity, int iconRes, int titleRes, String title, String subtitle)
    {
        this.menuActivity = menuActivity;
        this.iconRes = iconRes;
        this.titleRes = titleRes;
        this.title = title;
        this.subtitle = subtitle;
    }
}
