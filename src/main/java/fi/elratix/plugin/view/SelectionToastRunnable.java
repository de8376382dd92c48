/*
 * Shows the stored message as a long toast, using the SelectionActivity's activity field as
 * context.
 */
package fi.elratix.plugin.view;

import android.widget.Toast;

class SelectionToastRunnable implements Runnable {
    final SelectionActivity activity;
    final String message;

    SelectionToastRunnable(SelectionActivity activity, String message)
    {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        Toast.makeText(activity.activity, message, Toast.LENGTH_LONG).show();
    }
}
