/*
 * Dialog button handler that passes a stored key and value to AppUtils.performAction, then
 * dismisses the activity's dialog.
 */
package fi.elratix.upcode;

import android.content.DialogInterface;

class ConfirmActionListener implements DialogInterface.OnClickListener {
	private final String key;
	private final String value;
	private final BaseActivity activity;

	ConfirmActionListener(String key, String value, final BaseActivity activity) {
		this.key = key;
		this.value = value;
		this.activity = activity;
	}
	
	/**
	 * The clicked button index is ignored, so the same key and value captured at construction are
	 * used for any button.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which){
 		// Pass the dialog action on to the controller
		AppUtils.performAction(key, value, activity);
		// Dismiss the dialog
		activity.dismissDialog();
	}
}
