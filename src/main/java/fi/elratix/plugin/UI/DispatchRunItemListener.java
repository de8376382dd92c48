/*
 * Dialog click handler that passes its stored run item and required flag to the owning activity's
 * dispatchTask when clicked; it does not cancel the dialog itself.
 */
package fi.elratix.plugin.UI;

import android.content.DialogInterface;

import fi.elratix.plugin.RunItem;

class DispatchRunItemListener implements DialogInterface.OnClickListener {
	final MainViewActivity owner;
	private final RunItem runItem;
	private final boolean required;

	DispatchRunItemListener(MainViewActivity activity,
		RunItem item, boolean isRequired) {
		owner = activity;
		runItem = item;
		required = isRequired;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.dispatchTask(runItem, required);
	}
}
