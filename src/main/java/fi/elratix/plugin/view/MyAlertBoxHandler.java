/*
 * Turns a show-dialog message carrying a failed RunItem into a non-cancelable alert with Retry and
 * cancel buttons, showing the plugin's response code and error string. The EventHandler is held
 * through a weak reference, so the handler does not keep it reachable. When that reference has
 * been cleared or the message code differs, the message is only logged. Retry closes the dialog
 * and hands the failed item back to the EventHandler's startBackgroundTask.
 */
package fi.elratix.plugin.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import fi.elratix.plugin.EventHandler;
import fi.elratix.plugin.Logger;
import fi.elratix.plugin.PluginUserInterface;
import fi.elratix.plugin.ProgressMessage;
import fi.elratix.plugin.RunItem;

import java.lang.ref.WeakReference;

public class MyAlertBoxHandler extends Handler {

	private static final String TAG = "MyAlertBoxHandler";
	private static final boolean DEBUG = false;
	/**
	 * A cleared reference makes get() return null, which handleMessage checks before building
	 * anything.
	 */
	final private WeakReference activityRef;
	TintAlertDialogBuilder dialogBuilder;
	AlertDialog dialog;
	/**
	 * Overwritten by every showDialog message, so the last one received wins.
	 */
	RunItem lastError;
	PluginUserInterface theme;
	
	public MyAlertBoxHandler(EventHandler activity, PluginUserInterface theme) {
		Logger.log(DEBUG, TAG, "new MyAlertBoxHandler");
		this.theme = theme;
		activityRef = new WeakReference(activity);
	}
	
	
	@Override
	public void handleMessage(Message msg) {
		Logger.log(DEBUG, TAG, "handlemessage " + msg.what);
		final EventHandler activity = (EventHandler)activityRef.get();
		if (msg.what == ProgressMessage.showDialog.getCode() && activity != null) {
			
			// msg.obj must be a RunItem whose callback.plugin is set, because the message text
			// reads its fields.
			lastError = (RunItem)msg.obj;
			final RunItem failedItem = lastError;
			Logger.log(DEBUG, TAG, "create alertbox " + msg.what);
			TintAlertDialogBuilder builder = new TintAlertDialogBuilder(activity.getContext(), theme);
			// The back key cannot dismiss the dialog, so the user has to choose Retry or cancel.
			builder.setCancelable(false);
			builder.setMessage("OnlineMenuTask2 failed" + lastError.callback.plugin.responseCode + " " + lastError.callback.plugin.errorString);
			builder.setPositiveButton("Retry", new android.content.DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					Logger.log(DEBUG, TAG, "retry onclick");
					dialogInterface.cancel();
			
					if (activity != null) {
						// Retries the RunItem this dialog reported, even if a newer message arrived
						// before the click.
						activity.startBackgroundTask(failedItem);
					}
					Logger.log(DEBUG, TAG, "retry onclick done return");
				}
			});
			builder.setNegativeButton("cancel", new  android.content.DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					Logger.log(DEBUG, TAG, "retry onclick cancel onclick");
					dialogInterface.cancel();
				}
			});
			// The stored dialog is replaced on each message, and an earlier dialog is not
			// dismissed here.
			dialog = builder.create();
			
			Logger.log(DEBUG, TAG, "show alertbox ");
			if (activityRef != null) {
				dialog.show();
			}
			Logger.log(DEBUG, TAG, "show alertbox done");
		}
		else {
			Logger.log(DEBUG, TAG, "unknown message code " + msg.what);
		}
	}

}
