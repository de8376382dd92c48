/*
 * Reacts to a tap on a ribbon menu item. Tapping the item whose event is already running cancels
 * that event, restores runningStyle from lastStyle, clears outboxMenuItemId and runs the next
 * task. A required task with cancel text asks for confirmation first. Tapping any other item saves
 * the running style into lastStyle and starts that item through runSelectedMenuItem.
 */
package fi.elratix.plugin.UI;

import android.content.DialogInterface;
import android.view.View;

import fi.elratix.plugin.DebugLog;
import fi.elratix.plugin.PluginMenuItem;
import fi.elratix.upcode.AppState;
import fi.elratix.upcode.R;

class RibbonItemClickListener implements View.OnClickListener {
	final MainViewActivity owner;
	private final PluginMenuItem menuItem;

	RibbonItemClickListener(MainViewActivity activity,
		PluginMenuItem item) {
		owner = activity;
		menuItem = item;
	}

	@Override
	public void onClick(View v) {
		// A match with the handler's current menu item id means the tap stops what is running
		// instead of starting something new.
		if (owner.eventHandler.getMenuItemId() == menuItem.id) {
			if (owner.eventHandler.isTaskRequired()) {
				// Non-empty cancelText becomes a yes/no question; no only closes the dialog and
				// leaves the task running.
				if (owner.eventHandler.getCurrentTask().cancelText.length() > 0) {
					AlertDialogBuilder alert = new AlertDialogBuilder(owner.activity);
					alert.setCancelable(false);

					alert.setMessageText((new StringBuilder())
							.append(owner.eventHandler.getCurrentTask().cancelText).toString());

					alert.setColors(AppState.getBackgroundColor(), AppState.getActivePlugin().getDialogTheme());

					alert.setYesButton(owner.activity.getResources().getString(
							R.string.yes), new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							owner.runningStyle = owner.lastStyle;
							owner.outboxMenuItemId = "";
							owner.eventHandler.cancelEvent((new StringBuilder()).append("User selected menuItem ")
									.append(menuItem.id).append(" ").append(menuItem.name)
									.append(" from ribbon while running rquired task").toString());
							owner.runNextTask();
						}

					});
					alert.setNoButton(owner.activity
							.getResources().getString(R.string.no), new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
					alert.build().show();
				}
				else {
					// Empty cancel text cancels at once, with the same style restore and outbox
					// reset as the yes button.
					owner.runningStyle = owner.lastStyle;
					owner.outboxMenuItemId = "";
					owner.eventHandler.cancelEvent((new StringBuilder()).append("User selected menuItem ")
							.append(menuItem.id).append(" ").append(menuItem.name)
							.append(" from ribbon while running rquired task without cancel text").toString());
					owner.runNextTask();
				}
			}
			else {
				// A task that is not required is cancelled without asking.
				owner.runningStyle = owner.lastStyle;
				owner.outboxMenuItemId = "";
				owner.eventHandler.cancelEvent((new StringBuilder()).append("User selected menuItem ")
						.append(menuItem.id).append(" ").append(menuItem.name)
						.append(" from ribbon ").toString());
				owner.runNextTask();
			}
		}
		else {
			owner.outboxMenuItemId = "";
			// Saving the style here is what the cancel branches above restore from when this
			// item's event is later stopped.
			owner.lastStyle = owner.runningStyle;
			DebugLog.log(false, "MainViewActivity", "onclick ribbon - check this");
			owner.runSelectedMenuItem(menuItem, false, -1);
		}
	}
}
