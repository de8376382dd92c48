/*
 * Turns login results and progress updates, sent as Message codes, into UI changes on the
 * LoginActivity. The what field is compared against LoginResult and ProgressMessage codes. Success
 * closes the activity with RESULT_OK, failures dismiss the progress dialog and show a short toast,
 * and progress messages only update or log while leaving the dialog open. Codes that match nothing
 * count as an unknown error.
 */
package fi.elratix.plugin.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import fi.elratix.plugin.LoginResult;
import fi.elratix.plugin.Logger;
import fi.elratix.plugin.PluginHelper;
import fi.elratix.plugin.ProgressMessage;

class LoginHandler extends Handler {
    final LoginActivity activity;

    LoginHandler(LoginActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // This runs before the code is inspected, so every message leaves the login button
        // enabled, progress updates included.
        activity.loginButton.setEnabled(true);

        Logger.log(false, "LoginActivity","*** handleMessage " + msg.what);
        if (msg.what ==  LoginResult.SuccessfulLogin.getCode())
        {
            Intent resultIntent = new Intent();

            Logger.log(false, "LoginActivity", "SuccessfulLogin");

            // An empty result Intent is returned; after finish() the method falls through to the
            // dismiss at the end.
            activity.setResult(Activity.RESULT_OK, resultIntent);
            activity.finish();
        }
        else if (msg.what == LoginResult.InvalidUser.getCode())
        {
            activity.progressDialog.dismiss();
            Context context = activity.getBaseContext();
            CharSequence text = "Invalid username or password";
            int duration = Toast.LENGTH_SHORT;

            Toast toast = Toast.makeText(context, text, duration);
            toast.show();
            return;
        }
        else if (msg.what == LoginResult.InvalidUserAndErrMessage.getCode())
        {
            activity.progressDialog.dismiss();
            // This branch expects msg.obj to hold the error text as a String, and that text is
            // shown in the toast unchanged.
            String errMessage = (String) msg.obj;
            Context context = activity.getBaseContext();
            CharSequence text = errMessage;
            int duration = Toast.LENGTH_SHORT;

            Toast toast = Toast.makeText(context, text, duration);
            toast.show();
            return;
        }
        else if (msg.what == LoginResult.InvalidWebService.getCode())
        {
            activity.progressDialog.dismiss();
            Context context = activity.getBaseContext();
            CharSequence text = "Webservice address invalid!";
            int duration = Toast.LENGTH_SHORT;

            Toast toast = Toast.makeText(context, text, duration);
            toast.show();
            return;
        }
        else if (msg.what == LoginResult.ResponseFailed.getCode())
        {
            activity.progressDialog.dismiss();

            String message = (String) msg.obj;
            Context context = activity.getBaseContext();
            // The String in msg.obj is appended after "Server error ", so an obj of "500" gives
            // "Server error 500".
            CharSequence text = "Server error " + message;
            int duration = Toast.LENGTH_SHORT;

            Toast toast = Toast.makeText(context, text, duration);
            toast.show();
            return;
        }
        else if (msg.what == LoginResult.UserCanceled.getCode())
        {
            // only the progress dialog is dismissed below
        }
        else if (msg.what == ProgressMessage.sendingProgress.getCode())
        {
            Logger.log(false, "LoginActivity", "sendingProgress: " +(String) msg.obj );
            // The dialog stays open here: the URL-decoded text replaces its message, and the
            // method returns before the final dismiss.
            activity.progressDialog.setMessage(PluginHelper.urlDecode((String) msg.obj));
            return;
        }
        else if (msg.what == ProgressMessage.sendingProgressWithPercentSign.getCode())
        {
            // Percent progress is only logged; the dialog text is left as it was.
            Logger.log(false, "LoginActivity","sendingProgressWithPercentSign: " + (String) msg.obj );
            return;
        }
        else {
            // Any code not matched above dismisses the dialog and shows "Unknown error!".
            activity.progressDialog.dismiss();
            Context context = activity.getBaseContext();
            CharSequence text = "Unknown error!";
            int duration = Toast.LENGTH_SHORT;

            Toast toast = Toast.makeText(context, text, duration);
            toast.show();
            return;
        }

        // Only SuccessfulLogin and UserCanceled reach this line; every other branch returns
        // earlier.
        activity.progressDialog.dismiss();
    }
}
