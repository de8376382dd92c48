/*
 * Long-click listener that shows a short toast for a plugin menu item: the URL-decoded,
 * plugin-resolved name, followed by " : " and the decoded, resolved event message when the item
 * has an event with a non-empty message.
 */
package fi.elratix.plugin.view;

import android.view.View;
import android.widget.Toast;

import fi.elratix.plugin.Logger;
import fi.elratix.plugin.PluginMenuItem;
import fi.elratix.plugin.PluginHelper;

class ItemLongClickToast implements View.OnLongClickListener {
    final MenuActivity activity;
    final PluginMenuItem item;

    ItemLongClickToast(MenuActivity activity, PluginMenuItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public boolean onLongClick(View view) {
        try {
            Toast toast;
            // A non-empty event message takes priority; otherwise only the name is shown, and a
            // null item shows nothing.
            if (item != null && item.hasEvent() && item.getEvent().getMessage().length() > 0) {
                toast = Toast.makeText(activity.getBaseContext(), activity.activePlugin.resolveText(PluginHelper.urlDecode(item.getName()))
                        + " : " + activity.activePlugin.resolveText(PluginHelper.urlDecode(item.getEvent().getMessage())), Toast.LENGTH_SHORT);
                toast.show();
                return false;
            }
            if (item != null) {
                toast = Toast.makeText(activity.getBaseContext(), activity.activePlugin.resolveText(PluginHelper.urlDecode(item.getName())), Toast.LENGTH_SHORT);
                toast.show();
            }
        } catch (Exception e) {
            // Any failure while building or showing the toast is logged at level 6 and swallowed;
            // every path returns false, leaving the long click unconsumed.
            Logger.log(false, "MenuActivity", "onItemLongClick " + e.getMessage(), 6);
        }
        return false;
    }
}
