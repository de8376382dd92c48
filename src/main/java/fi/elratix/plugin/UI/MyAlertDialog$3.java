/*
 * Click listener that dismisses the BaseAlertDialog given at construction whenever its view is
 * clicked.
 */
package fi.elratix.plugin.UI;

import android.view.View;

class MyAlertDialog$3 implements View.OnClickListener{
    final BaseAlertDialog dialog;

    MyAlertDialog$3(BaseAlertDialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(View view) {
        this.dialog.dismiss();
    }
}
