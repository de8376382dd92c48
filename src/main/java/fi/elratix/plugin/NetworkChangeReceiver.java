/*
 * Reacts to network change broadcasts by refreshing the shared online state through
 * PluginController.updateNetworkState. When a static network-state listener is set, it tells that
 * listener whether the device is now online (true) or offline (false).
 */
package fi.elratix.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class NetworkChangeReceiver extends BroadcastReceiver {
	final PluginController controller;
	
	NetworkChangeReceiver(PluginController controller) {
		super();
		this.controller = controller;
	}
	@Override
	public void onReceive(final Context context, final Intent intent) {
	   Logger.log(false, "PluginController","Network Type Changed");
	   if(PluginController.updateNetworkState(context,"PluginController,onReceive")) {
		   // With no listener set, the refresh still runs but nobody is told.
		   if(PluginController.networkState!=null) {
			   Logger.log(true, "PluginController","online");
		      PluginController.networkState.notifyOnlineStateChange(true);
		   }
	   } else {
		   if(PluginController.networkState!=null) {
			   Logger.log(true, "PluginController","offline");
				PluginController.networkState.notifyOnlineStateChange(false);
		   }
	   }
	}
}
