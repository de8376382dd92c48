/*
 * Dialog click handler that just cancels the clicked dialog; unlike the task listeners, it calls
 * nothing on the owning activity.
 */
package fi.elratix.plugin.UI;

import android.content.DialogInterface;

class CancelClickListener2 implements DialogInterface.OnClickListener {
	final MainViewActivity owner;

	CancelClickListener2(MainViewActivity activity) {
		owner = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
