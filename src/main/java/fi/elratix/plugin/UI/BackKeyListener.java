/*
 * Dialog click handler that cancels the owning activity's current event with a fixed reason, then
 * moves the activity on to its next task.
 */
package fi.elratix.plugin.UI;

import android.content.DialogInterface;

class BackKeyListener implements DialogInterface.OnClickListener {
	final MainViewActivity owner;

	BackKeyListener(MainViewActivity activity) {
		owner = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.eventHandler.cancelEvent("User clicked KEYCODE_BACK when running required task");
		owner.runNextTask();
	}
}
