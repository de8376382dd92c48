/*
 * Handles the Delete button of the options panel. It closes the panel, clears the app-wide active
 * plugin when that plugin is the one being deleted, then asks the activity to delete the plugin by
 * id, name and location.
 */
package fi.elratix.plugin.UI;

import android.view.View;

import fi.elratix.plugin.ActivationSource;
import fi.elratix.plugin.PluginInfo;
import fi.elratix.upcode.AppState;

class SelectionGridAdapter$3 implements View.OnClickListener{
    private final PluginInfo plugin;
    private final SelectionActivity activity;
    final SelectionGridAdapter adapter;

    SelectionGridAdapter$3(SelectionGridAdapter adapter, PluginInfo plugin,SelectionActivity activity) {
        this.adapter = adapter;
        this.plugin = plugin;
        this.activity = activity;
    }

    public void onClick(View view) {
        this.adapter.hideOptions();
        // Resetting before deletePlugin keeps the active-plugin state from pointing at the plugin
        // being removed.
        if ((AppState.getActivePlugin() != null) && (AppState.getActivePlugin().pluginId == this.plugin.id))
            AppState.resetActivePlugin(ActivationSource.PluginListActivation, "in deletePlugin Button positive, active plugin is same as deleteplugin");
        this.activity.deletePlugin(this.plugin.id, this.plugin.name, this.plugin.location);
    }
}
