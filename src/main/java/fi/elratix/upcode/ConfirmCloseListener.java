/*
 * Dialog button handler that only writes a log entry and dismisses the dialog, with no other
 * action.
 */
package fi.elratix.upcode;

import android.content.DialogInterface;

import fi.elratix.plugin.Logger;

class ConfirmCloseListener implements DialogInterface.OnClickListener {
	private final BaseActivity activity;

	ConfirmCloseListener(final BaseActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Neither the dialog argument nor the button index is used.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which){
	    // debug print
		Logger.log(false, "UpCodeController", "callConfirmationQuery onClick close");
		// dissmiss dialog
		activity.dismissDialog();
	}
}
