/*
 * Plain holder for one item's display state; visible and enabled both start false.
 */
package fi.elratix.plugin;

import android.graphics.drawable.Drawable;

public class ItemInfo {
	public boolean visible = false;
	public boolean enabled = false;
	public String title;
	public String subtitle;
	public Drawable icon;

	public int index;
}
