/*
 * Shows a long toast with the sms_sent_failed text, using the stored activity as context. As a
 * Runnable it can be posted from a background callback to the UI thread.
 */
package fi.elratix.upcode;

import android.app.Activity;
import android.widget.Toast;

class SmsFailedToast implements Runnable
{
	final Activity activity;
	SmsFailedToast(Activity a)
	{
		activity = a;
	}
    @Override
    public void run()
    {
        String displayText = activity.getString(R.string.sms_sent_failed);
        Toast toast = Toast.makeText(activity, displayText, Toast.LENGTH_LONG);

        toast.show();
    }

}
