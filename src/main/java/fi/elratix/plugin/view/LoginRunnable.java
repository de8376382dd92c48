/*
 * Performs the login call on whichever thread runs it, passing the login activity's handler so
 * results come back as messages, along with the current username and password texts and a null
 * last argument.
 */
package fi.elratix.plugin.view;

import fi.elratix.plugin.Logger;

class LoginRunnable implements Runnable {
    final LoginActivityScope outer;

    LoginRunnable(LoginActivityScope outer)
    {
        this.outer = outer;
    }


    @Override
    public void run() {
        try {
            outer.loginActivity.plugin.login("LoginActivity", outer.loginActivity.handler,
                    outer.loginActivity.usernameEditText.getText().toString(),
                    outer.loginActivity.passwordEditText.getText().toString(), null);
            Logger.log(false, "LoginActivity", "Login thread done");
        }
        finally {
            Logger.log(false, "LoginActivity", "Login thread Done!");
        }
    }
}
