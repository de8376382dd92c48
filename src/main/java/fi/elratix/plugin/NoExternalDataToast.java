/*
 * Runnable that shows a short "No external data" toast on the menu activity reached through the
 * target's eventHandler.
 */
package fi.elratix.plugin;

import android.widget.Toast;

class NoExternalDataToast implements Runnable {
	final OpenFileRunnable target;
	
	NoExternalDataToast(OpenFileRunnable target) {
		this.target = target;
	}
	
	@Override
	public void run() {
		Toast.makeText(target.eventHandler.menuActivity, "No external data", Toast.LENGTH_SHORT).show();	
	}
}
