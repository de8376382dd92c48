/*
 * Confirms leaving a running required task for another menu item. It cancels the current task with
 * a message naming both item ids, moves the activity to its next task, then runs the chosen item
 * with the stored required flag and -1.
 */
package fi.elratix.plugin.UI;

import android.content.DialogInterface;

import fi.elratix.plugin.PluginMenuItem;

class PendingMenuItemListener implements DialogInterface.OnClickListener {
	final MainViewActivity owner;
	private final long itemId;
	private final PluginMenuItem menuItem;
	private final boolean isRequired;

	PendingMenuItemListener(MainViewActivity activity,
		long id, PluginMenuItem item, boolean required) {
		owner = activity;
		itemId = id;
		menuItem = item;
		isRequired = required;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.eventHandler.cancelTask("MenuItemid: "
				+ itemId
				+ " - Current running task is required with canceltext and user selected new menuitem: "
				+ (menuItem != null ? menuItem.id : null));
		owner.runNextTask();
		// A null menu item only cancels the task and advances; the message then shows null for the
		// new id.
		if (menuItem != null)
			owner.runSelectedMenuItem(menuItem, isRequired, -1);
	}
}
