/*
 * Dialog button handler that records a negative verification through AppUtils, then closes the
 * dialog.
 */
package fi.elratix.upcode;

import android.content.DialogInterface;

class ChoiceNoListener implements DialogInterface.OnClickListener {
	final ChoiceHolder holder;
	private final BaseActivity activity;

	ChoiceNoListener(ChoiceHolder holder, final BaseActivity activity) {
		this.holder = holder;
		this.activity = activity;
	}
	
	/**
	 * The answer goes to the activity given to the constructor, while the dialog is closed through
	 * the holder's activity field.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Pass the negative answer to the controller
		AppUtils.setVerification(false, activity);
		// Dismiss the dialog
	    holder.activity.dismissDialog();
	}
}
