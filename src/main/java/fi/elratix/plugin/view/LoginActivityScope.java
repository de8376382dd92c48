package fi.elratix.plugin.view;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import fi.elratix.plugin.ConnectionState;
import fi.elratix.plugin.Logger;
import fi.elratix.plugin.PluginController;

/**
 * The login button's listener: checks the connection, shows the progress dialog and starts the
 * login thread.
 */
class LoginActivityScope implements View.OnClickListener {
	private static final String TAG = "LoginActivity";
	private final static boolean DEBUG = false;

	final LoginActivity loginActivity;

	LoginActivityScope(LoginActivity loginActivity) {
		this.loginActivity = loginActivity;
	}

	public void onClick(View theButtonPressed) {
		try{

			loginActivity.plugin.setLoginRequested(false);

			// First do basic check that we are online
			if (!PluginController
					.checkOnline("PluginLogiaActivity, onCreate")
					&& loginActivity.plugin.getLoginType() != ConnectionState.Offline) {
				// Reached only when checkOnline fails and the login type is not
				// ConnectionState.Offline; an Offline plugin goes on to log in
				// with no connection.
				Toast toast = Toast.makeText(
						loginActivity.getBaseContext(),
						"Can't login in offline mode!",
						Toast.LENGTH_SHORT);
				toast.show();
			} else {
				// Disable the button while logging in
				loginActivity.loginButton.setEnabled(false);
				loginActivity.progressDialog = new TintProgressDialog(
						loginActivity.self, loginActivity.plugin.getUiState());
				loginActivity.progressDialog.setTitle("Login");
				loginActivity.progressDialog.setMessage("Checking..");
				loginActivity.progressDialog.setCancelable(true);
				loginActivity.progressDialog
				.setOnCancelListener(new LoginCancelListener(
						this));
				// The dialog is up before the login thread starts; the login runs
				// off the UI thread so the dialog stays responsive.
				loginActivity.progressDialog.show();
				// Do the login
				new Thread(
						new LoginRunnable(
								this)).start();
			}

		}catch(Exception e){
			// Failures are only logged; the user sees no message.
			Logger.logError(DEBUG, TAG, "onClick cathc "+e.getMessage(), Log.ERROR);
		}
	}
}
