/*
 * Shows a long toast with the sms_sent text through the stored activity, like SmsFailedToast. It
 * must run on a thread with a looper, such as the UI thread.
 */
package fi.elratix.upcode;

import android.app.Activity;
import android.widget.Toast;

class SmsSentToast implements Runnable
{
	final Activity activity;
	SmsSentToast(Activity a)
	{
		activity = a;
	}
    @Override
    public void run()
    {
        String displayText = activity.getString(R.string.sms_sent);
        Toast toast = Toast.makeText(activity, displayText, Toast.LENGTH_LONG);

        toast.show();
    }
}
