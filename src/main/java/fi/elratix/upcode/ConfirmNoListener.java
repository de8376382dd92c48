/*
 * Dialog button handler that records a negative verification through AppUtils, then closes the
 * dialog; it mirrors ConfirmYesListener.
 */
package fi.elratix.upcode;

import android.content.DialogInterface;

class ConfirmNoListener implements DialogInterface.OnClickListener {
	final ConfirmHolder holder;
	private final BaseActivity activity;

	ConfirmNoListener(ConfirmHolder holder, final BaseActivity activity) {
		this.holder = holder;
		this.activity = activity;
	}
	
	/**
	 * The answer goes to the constructor's activity, while the dialog is closed through the
	 * holder's activity.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Pass the negative answer to the controller
		AppUtils.setVerification(false, activity);
		// Dismiss the dialog
	    holder.activity.dismissDialog();
	}
}
