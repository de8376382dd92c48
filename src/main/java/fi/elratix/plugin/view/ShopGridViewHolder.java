/*
 * Caches one grid cell's child views; it is stored as the cell's tag so recycled cells skip
 * repeated findViewById lookups.
 */
package fi.elratix.plugin.view;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fi.elratix.plugin.PluginListItem;

public class ShopGridViewHolder
{
	public LinearLayout layout;
	public ImageView icon;
	public TextView text, subtitle;
	public Button button;
	public ImageView gearButton;
	public PluginListItem item;
}
