/*
 * Click listener that dismisses the BaseProgressDialog passed to its constructor each time the
 * attached view is tapped.
 */
package fi.elratix.plugin.UI;

import android.view.View;

class MyProgressDialog$2 implements View.OnClickListener {
        final BaseProgressDialog dialog;
        MyProgressDialog$2(BaseProgressDialog dialog) {
        	this.dialog = dialog;
		}
		@Override
        public void onClick(View v) {
      	  dialog.dismiss();
        }
}
