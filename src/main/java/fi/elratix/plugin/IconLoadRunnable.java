/*
 * Runnable that defers a call to the loader's runSelectedMenuItem, using the context, menu item
 * and continue flag captured at construction, so the call can be posted and run later.
 */
package fi.elratix.plugin;

import android.content.Context;

class IconLoadRunnable implements Runnable {

	final Context context;
	final EventHandler loader;
	final PluginMenuItem item;
	final boolean continueToExecute;
	
	IconLoadRunnable(EventHandler loader, Context context, PluginMenuItem item, boolean continueToExecute) {
		this.loader = loader;
		this.context = context;
		this.item = item;
		this.continueToExecute = continueToExecute;
	}

	@Override
	public void run() {
		loader.runSelectedMenuItem(context, item, continueToExecute);					
	}
}
