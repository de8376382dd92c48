/*
 * Dialog button handler whose sole effect is dismissing the current dialog through the activity,
 * whatever button was pressed.
 */
package fi.elratix.upcode;

import android.content.DialogInterface;

class ConfirmDismissListener implements DialogInterface.OnClickListener {
	private final BaseActivity activity;

	ConfirmDismissListener(final BaseActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which){
		// Dismiss the dialog
		activity.dismissDialog();
	}
}
