/*
 * Click listener that cancels, rather than dismisses, the BaseAlertDialog passed to its
 * constructor on each tap.
 */
package fi.elratix.plugin.UI;

import android.view.View;

class MyAlertDialog$1 implements View.OnClickListener {
        final BaseAlertDialog dialog;
        MyAlertDialog$1(BaseAlertDialog dialog) {
        	this.dialog = dialog;
		}

		@Override
        public void onClick(View v) {
          dialog.cancel();
        }
}
