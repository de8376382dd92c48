/*
 * Runnable that shows a short "File not found" toast on the menu activity reached through the
 * target's eventHandler.
 */
package fi.elratix.plugin;

import android.widget.Toast;

class FileNotFoundMessage implements Runnable {
	final OpenFileRunnable target;
	
	FileNotFoundMessage(OpenFileRunnable target) {
		this.target = target;
	}
	
	@Override
	public void run() {
		Toast.makeText(target.eventHandler.menuActivity, "File not found", Toast.LENGTH_SHORT).show();	
	}
}
