/*
 * Dialog click handler that dismisses the clicked dialog through cancel and makes no call on the
 * owning activity or its event handler.
 */
package fi.elratix.plugin.UI;

import android.content.DialogInterface;

class CancelClickListener3 implements DialogInterface.OnClickListener {

	final MainViewActivity owner;

	CancelClickListener3(MainViewActivity activity) {
		owner = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
