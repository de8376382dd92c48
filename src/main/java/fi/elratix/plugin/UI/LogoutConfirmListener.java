/*
 * Handles the confirming button of a logout dialog. It logs out the active plugin with the token
 * from its login response, records the event and resets the plugin session. When constructed with
 * shouldFinish true, it also finishes the main activity.
 */
package fi.elratix.plugin.UI;

import android.content.DialogInterface;

import fi.elratix.plugin.DebugLog;
import fi.elratix.plugin.LoginResponse;
import fi.elratix.upcode.AppState;

class LogoutConfirmListener implements DialogInterface.OnClickListener {
	final MainViewActivity owner;
	private final boolean finishActivity;

	LogoutConfirmListener(MainViewActivity activity,
		boolean shouldFinish) {
		owner = activity;
		finishActivity = shouldFinish;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		LoginResponse loginfo = AppState.getActivePlugin().getLoginResponse();
		AppState.logout(owner.activity.getBaseContext(), AppState.getActivePlugin().pluginId,
			loginfo.token);
		AppState.logEvent("doLogout and logoutitem is not null, user clikcked YES");
		AppState.getActivePlugin().resetSession();
		if (finishActivity) {
			DebugLog.log(false, "MainViewActivity", "<<<<<<<<< FINISH doLogOut Exit");
			owner.finish();
		}
	}
}
