/*
 * Shows a short "Can't run online menuitem" toast, using the MenuActivity's base context.
 */
package fi.elratix.plugin.view;

import android.widget.Toast;

class OnlineItemToastRunnable implements Runnable {
    final MenuActivity activity;

    OnlineItemToastRunnable(MenuActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run() {
        Toast.makeText(activity.getBaseContext(), "Can't run online menuitem", Toast.LENGTH_SHORT).show();
    }
}
