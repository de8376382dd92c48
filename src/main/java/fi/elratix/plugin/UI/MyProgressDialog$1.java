/*
 * Click listener that cancels, rather than dismisses, the BaseProgressDialog passed to its
 * constructor on each tap.
 */
package fi.elratix.plugin.UI;

import android.view.View;

class MyProgressDialog$1 implements View.OnClickListener {
        final BaseProgressDialog dialog;
        MyProgressDialog$1(BaseProgressDialog dialog) {
        	this.dialog = dialog;
		}

		@Override
        public void onClick(View v) {
			dialog.cancel();
        }
}
