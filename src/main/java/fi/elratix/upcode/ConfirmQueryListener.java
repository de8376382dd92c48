/*
 * Dialog button handler that logs the click, passes the stored query string and the activity to
 * AppUtils.call, and then dismisses the dialog.
 */
package fi.elratix.upcode;

import android.content.DialogInterface;

import fi.elratix.plugin.Logger;

class ConfirmQueryListener implements DialogInterface.OnClickListener {
	private final BaseActivity activity;
	private final String query;

	ConfirmQueryListener(final BaseActivity activity, final String query) {
		this.activity = activity;
		this.query = query;
	}
	
	/**
	 * The query is fixed at construction, and the clicked button index is not consulted.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
	    // debug print
		Logger.log(false, "UpCodeController", "callConfirmationQuery onClick call");
		// pass the query on to the controller
		AppUtils.call(activity, query);
		// dissmiss dialog
		activity.dismissDialog();
	}
}
