/*
 * Starts a login attempt when the button is clicked. If the registry reports online, or the app
 * runs in offline connection mode, it disables the button, shows a cancelable progress dialog and
 * runs a LoginRequest on a new thread; otherwise it only shows a toast.
 */
package fi.elratix.plugin.UI;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.Toast;

import fi.elratix.plugin.ConnectionMode;
import fi.elratix.plugin.LoginState;
import fi.elratix.plugin.OutboxObserverRegistry;
import fi.elratix.upcode.AppState;

class LoginButtonClickListener implements View.OnClickListener {
	final LoginActivity owner;

	LoginButtonClickListener(LoginActivity activity) {
		owner = activity;
	}

	@Override
	public void onClick(View v) {
		// The logged-in flag is cleared first, even when the attempt is then refused.
		LoginState.setLoggedIn(false);
		
		if ( OutboxObserverRegistry.isOnline("PluginLogiaActivity, onCreate") || (AppState.getConnectionMode() == ConnectionMode.Offline) ) {
			owner.loginButton.setEnabled(false);
			
			owner.progressDialog = new ProgressDialog(owner.self);
			owner.progressDialog.setTitle("Login");
			owner.progressDialog.setMessage("Checking..");
			owner.progressDialog.setCancelable(true);
			owner.progressDialog.setOnCancelListener(new LoginCancelListener(this));
			
			owner.progressDialog.show();
			
			new Thread(new LoginRequest(this)).start();
		} else {
			Toast.makeText(owner.getBaseContext(), "Can't login in offline mode!", Toast.LENGTH_SHORT).show();
		}
	}
}
