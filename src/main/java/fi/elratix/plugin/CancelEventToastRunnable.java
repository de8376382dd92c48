/*
 * Wraps a short cancel-notice toast, shown over the owner's menuActivity, in a Runnable.
 */
package fi.elratix.plugin;

import android.widget.Toast;

class CancelEventToastRunnable implements Runnable {
	final EventHandler owner;
	CancelEventToastRunnable(final EventHandler helper)
	{
		this.owner=helper;
	}						
			
	@Override
	public void run() {
		Toast.makeText(owner.menuActivity, "cancel event, so end running event", Toast.LENGTH_SHORT).show();
	}
}
