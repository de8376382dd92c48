/*
 * Handles the Activate button of a row in the installed-plugin grid. It closes any open options
 * panel, logs the row's label, then hands the row's PluginInfo to the activity's onPluginSelected.
 */
package fi.elratix.plugin.UI;

import android.view.View;

import fi.elratix.plugin.DebugLog;
import fi.elratix.plugin.PluginInfo;

class SelectionGridAdapter$1 implements View.OnClickListener{
    private final String text;
    private final PluginInfo plugin;
    final SelectionGridAdapter adapter;

    SelectionGridAdapter$1(SelectionGridAdapter adapter, String text, PluginInfo plugin) {
        this.adapter = adapter;
        this.text = text;
        this.plugin = plugin;
    }

    public void onClick(View view) {
        this.adapter.hideOptions();
        DebugLog.log(false, "SelectionGridAdapter", "onclick in adapter " + this.text);
        this.adapter.activity.onPluginSelected(this.plugin);
    }
}
