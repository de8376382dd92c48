/*
 * Handles the refusing button of a task confirmation dialog: a required task cancels its whole
 * event with a reason naming the task, while an optional one is just skipped.
 */
package fi.elratix.plugin.UI;

import android.content.DialogInterface;

import fi.elratix.plugin.DebugLog;
import fi.elratix.plugin.Task;

class CancelTaskListener implements DialogInterface.OnClickListener {
	final MainViewActivity owner;
	private final boolean required;
	private final Task task;

	CancelTaskListener(MainViewActivity activity,
		boolean isRequired, Task tsk) {
		owner = activity;
		required = isRequired;
		task = tsk;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (required) {
			DebugLog.log(false, "MainViewActivity", "PluginRequestCodeTask required and canceled");
			owner.eventHandler.cancelEvent("User selected no for confirmation to run task "
					+ task.getTaskId()
					+ " "
					+ task.getName());
		}
		else {
			DebugLog.log(false, "MainViewActivity",
			"PluginRequestCodeTask not required so don't cancel event just go to next");
		}
		dialog.cancel();
		// Both branches end by continuing with the next task; only the event cancellation differs
		// between them.
		owner.runNextTask();
	}
}
