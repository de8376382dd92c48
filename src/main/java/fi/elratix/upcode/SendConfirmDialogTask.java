/*
 * Shows a yes/no dialog with the sendui text and an empty title; either button stores the answer
 * through AppUtils.setSendUserInfo and then calls owner.stopTimer.
 */
package fi.elratix.upcode;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;

class SendConfirmDialogTask implements Runnable {
    final BaseActivity  owner;
    final BaseActivity activity;

    SendConfirmDialogTask(final BaseActivity  owner,
                          final BaseActivity  activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public void run() {
        // ask the user whether to send
        final Resources res = owner.getResources();
        // Strings come from owner's resources, while the dialog is built on activity's context.
        final BaseActivity       hackContext = activity;
        final String         message     = res.getString(R.string.sendui);
        final String         yes         = res.getString(R.string.yes);
        final String         no          = res.getString(R.string.no);

        final AlertDialog.Builder  questionDialogBuilder = new AlertDialog.Builder(hackContext);

        questionDialogBuilder.setTitle("");
        questionDialogBuilder.setMessage(message);
        questionDialogBuilder.setPositiveButton(yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface arg0, final int arg1) {
                AppUtils.setSendUserInfo(true, activity);
                owner.stopTimer();
            }
        });
        questionDialogBuilder.setNegativeButton(no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface arg0, final int arg1) {
                AppUtils.setSendUserInfo(false, activity);
                owner.stopTimer();
            }
        });
        // show() needs a Looper thread, normally the UI thread. If the dialog is cancelled without
        // a button, neither listener runs, so no answer is stored and the timer is not stopped.
        questionDialogBuilder.show();
    }
}
