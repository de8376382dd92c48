/*
 * Handles the gear button of a grid row by rebuilding the shared options panel for this row's
 * plugin.
 */
package fi.elratix.plugin.UI;

import android.view.View;

import fi.elratix.plugin.DebugLog;
import fi.elratix.plugin.PluginInfo;

class SelectionGridAdapter$2 implements View.OnClickListener{
    private final String text;
    private final PluginInfo plugin;
    final SelectionGridAdapter adapter;

    SelectionGridAdapter$2(SelectionGridAdapter adapter, String text, PluginInfo plugin) {
        this.adapter = adapter;
        this.text = text;
        this.plugin = plugin;
    }

    public void onClick(View view){
        DebugLog.log(false, "SelectionGridAdapter", "onclick in adapter " + this.text);
        // hideOptions must run first, because showOptions adds the shared optionsLayout to the tab
        // content, and adding a view that still has a parent throws.
        this.adapter.hideOptions();
        this.adapter.showOptions(this.plugin);
    }
}
