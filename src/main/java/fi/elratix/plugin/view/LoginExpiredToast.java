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
        // A duration of 0 is Toast.LENGTH_SHORT.
        Toast.makeText(activity.self, "Offline login expired, online login needed!", 0).show();
    }
}
