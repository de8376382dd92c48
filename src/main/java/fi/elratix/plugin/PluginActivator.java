/*
 * Runnable that looks up the plugin list entry whose itemId equals pluginId and asks the
 * controller to start its activation with the stored handler.
 */
package fi.elratix.plugin;

import android.os.Handler;

import java.util.LinkedHashSet;

class PluginActivator implements Runnable {
	final PluginController controller;
	final int pluginId;
	final Handler handler;

	PluginActivator(PluginController controller, int pluginId, Handler handler) {
		this.controller = controller;
		this.pluginId = pluginId;
		this.handler = handler;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void run() {
		Logger.log(false, "PluginController", "tryToActivatePlugin");

		for (PluginListItem entry : (LinkedHashSet<PluginListItem>) controller.db.getPluginListItems("tryToActivatePlugin")) {
		    if (entry.itemId == pluginId) {
		        Logger.log(false, "PluginController", "****  NOW WE ACTIVATE INSTALLED PLUGIN in new THREAD " + entry.itemId);
		        try {
		            // On an exception the loop moves on to the next entry with the same id; the
		            // first call that returns normally ends the loop, and if no entry matches
		            // nothing is started.
		            controller.startPluginActivation(MessageType.PluginListActivationShortCut, null, entry, controller.a, "tryToActivatePlugin because clicked desktop icon", handler);
		        } catch (Exception e) {
		            Logger.log(false, "PluginController", "tryToActivatePlugin catch " + e.getMessage());
		            // try the next matching entry
		            continue;
		        }
		        break;
		    }
		}
	}
}
