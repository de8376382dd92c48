/*
 * Runnable that shows a short toast saying offline login expired, using the login activity's self
 * field as the toast's context.
 */
package fi.elratix.plugin.view;

import android.widget.Toast;

class LoginExpiredToast
implements Runnable {
    final LoginActivity activity;

    LoginExpiredToast(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Toast.makeText(activity.self, "Offline login expired, online login needed!", Toast.LENGTH_SHORT).show();
    }
}
