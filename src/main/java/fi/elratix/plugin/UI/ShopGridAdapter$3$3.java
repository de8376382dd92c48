/*
 * Install button listener for the shop info panel. It detaches the shared panel from the tab
 * content itself, then asks the activity to install the chosen plugin from the shop.
 */
package fi.elratix.plugin.UI;

import android.view.View;

import fi.elratix.plugin.PluginInfo;

class ShopGridAdapter$3$3 implements View.OnClickListener{
    private final PluginInfo plugin;
    final ShopGridAdapter$3 owner;

    ShopGridAdapter$3$3(ShopGridAdapter$3 parent,PluginInfo plugin) {
        this.owner = parent;
        this.plugin = plugin;
    }

	public void onClick(View view){
        this.owner.adapter.activity.getTabHost().getTabContentView().removeView(this.owner.adapter.optionsLayout);
        this.owner.adapter.activity.installFromShop(this.plugin);
    }
}
