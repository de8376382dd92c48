/*
 * Defers builder.show() until run, so a dialog prepared elsewhere is created and shown on
 * whichever thread runs the task.
 */
package fi.elratix.upcode;

import android.app.AlertDialog;

class ShowDialogTask implements Runnable
{
    final AlertDialog.Builder builder;
    ShowDialogTask(AlertDialog.Builder builder)
    {
        this.builder = builder;
    }
    @Override
    public void run()
    {
        builder.show();
    }
}
