/*
 * Handles a dialog being cancelled during login: the plugin is marked as canceled, the
 * UserCanceled code is sent to the login activity's handler when one exists, and the login button
 * is enabled again so another attempt can start.
 */
package fi.elratix.plugin.view;

import android.content.DialogInterface;

import fi.elratix.plugin.LoginResult;
import fi.elratix.plugin.Logger;

class LoginCancelListener implements DialogInterface.OnCancelListener {
    final LoginActivityScope outer;

    LoginCancelListener(LoginActivityScope outer)
    {
        this.outer = outer;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Logger.log(false, "LoginActivity", "PluginLogin in onCancel");
        outer.loginActivity.plugin.setCanceled(true);
        if (null != outer.loginActivity.handler) {
            outer.loginActivity.handler.sendEmptyMessage(LoginResult.UserCanceled.getCode());
        }

        outer.loginActivity.loginButton.setEnabled(true);
    }
}
