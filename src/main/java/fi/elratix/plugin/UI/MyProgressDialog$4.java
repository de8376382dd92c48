/*
 * Click listener that dismisses the BaseProgressDialog given at construction whenever its view is
 * clicked.
 */
package fi.elratix.plugin.UI;

import android.view.View;

class MyProgressDialog$4 implements View.OnClickListener{
    final BaseProgressDialog dialog;

    MyProgressDialog$4(BaseProgressDialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(View view) {
        this.dialog.dismiss();
    }
}
