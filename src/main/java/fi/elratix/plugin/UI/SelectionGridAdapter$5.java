/*
 * Reinstall button of the options panel. It closes the panel and restarts activation of the same
 * plugin through the activity, tagged with the Reinstall source and a debug reason; the null and
 * true arguments pass unchanged to startPluginActivation.
 */
package fi.elratix.plugin.UI;

import android.view.View;

import fi.elratix.plugin.ActivationSource;
import fi.elratix.plugin.PluginInfo;

class SelectionGridAdapter$5 implements View.OnClickListener{
    private final SelectionActivity activity;
    private final PluginInfo plugin;
    final SelectionGridAdapter adapter;
    
    SelectionGridAdapter$5(SelectionGridAdapter adapter, SelectionActivity activity, PluginInfo plugin){
        this.adapter = adapter;
        this.activity = activity;
        this.plugin = plugin;
    }

	public void onClick(View view){
        this.adapter.hideOptions();
        this.activity.startPluginActivation(ActivationSource.Reinstall, null, this.plugin, true, "onItemLongClick restart");
    }
}
