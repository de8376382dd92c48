/*
 * Dialog button handler that records a positive verification through AppUtils, then closes the
 * dialog; it mirrors ConfirmNoListener.
 */
package fi.elratix.upcode;

import android.content.DialogInterface;

class ConfirmYesListener implements DialogInterface.OnClickListener {
	final ConfirmHolder holder;
	private final BaseActivity activity;

	ConfirmYesListener(ConfirmHolder holder, final BaseActivity activity) {
		this.holder = holder;
		this.activity = activity;
	}
	
	/**
	 * The answer is recorded before dismissal using the constructor's activity, and the dialog is
	 * closed through the holder's activity.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which){
   		// Pass the positive answer to the controller
   		AppUtils.setVerification(true, activity);
   		// Dismiss the dialog
	    holder.activity.dismissDialog();
	}
}
