/*
 * Removes one item from ShopGridAdapter's static shownItems list, then notifies the given adapter
 * so its views are rebuilt from the shorter list.
 */
package fi.elratix.plugin.view;

import fi.elratix.plugin.Logger;
import fi.elratix.plugin.PluginListItem;

class RemoveItemRunnable implements Runnable {
    final ShopGridAdapter adapter;
    final PluginListItem item;
    RemoveItemRunnable(ShopGridAdapter a, PluginListItem it){
        this.adapter = a;
        this.item = it;
    }
    
    @Override
    public void run(){
        ShopGridAdapter.shownItems.remove(this.item);
        Logger.log(false, "ShopGridAdapter", "notifyDataSetChanged called from removeItemFromList");
        this.adapter.notifyDataSetChanged();
    }
}
