/*
 * Shows a long toast with the invalid_user_error string resource followed by "!", using the
 * MenuActivity's activity field as context and resource source.
 */
package fi.elratix.plugin.view;

import android.widget.Toast;

import fi.elratix.upcode.R;

class InvalidUserToastRunnable implements Runnable {
    final MenuActivity activity;

    InvalidUserToastRunnable(MenuActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run() {
        Toast.makeText(activity.activity, activity.activity.getResources().getString(R.string.invalid_user_error) + "!", Toast.LENGTH_LONG).show();
    }

}
