/*
 * Dialog click handler whose only action is to cancel the clicked dialog, leaving the activity's
 * event and tasks untouched.
 */
package fi.elratix.plugin.UI;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {

	final MainViewActivity owner;

	CancelClickListener(MainViewActivity activity) {
		owner = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
