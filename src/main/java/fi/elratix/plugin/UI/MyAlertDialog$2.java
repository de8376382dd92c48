/*
 * Click listener that dismisses the BaseAlertDialog passed to its constructor each time the
 * attached view is tapped.
 */
package fi.elratix.plugin.UI;

import android.view.View;

class MyAlertDialog$2 implements View.OnClickListener {
        final BaseAlertDialog dialog;
        MyAlertDialog$2(BaseAlertDialog dialog) {
        	this.dialog = dialog;
		}
		@Override
        public void onClick(View v) {
      	  dialog.dismiss();
        }
}
