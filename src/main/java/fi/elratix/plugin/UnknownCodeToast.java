/*
 * Runnable that shows a long toast reading "unknown" plus the target's resultCode on the target's
 * activity.
 */
package fi.elratix.plugin;

import android.widget.Toast;

class UnknownCodeToast implements Runnable  {
	final TaskResultHandler target;

	UnknownCodeToast(TaskResultHandler target) {
		this.target = target;
	}
	
	@Override
	public void run() {
		Toast.makeText(target.activity, "unknown "+target.resultCode, Toast.LENGTH_LONG).show();
	}
}
