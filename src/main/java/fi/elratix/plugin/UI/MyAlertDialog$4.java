/*
 * Click listener that dismisses the BaseAlertDialog given at construction whenever its view is
 * clicked.
 */
package fi.elratix.plugin.UI;

import android.view.View;

class MyAlertDialog$4 implements View.OnClickListener{
    final BaseAlertDialog dialog;

    MyAlertDialog$4(BaseAlertDialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(View view) {
        this.dialog.dismiss();
    }
}
