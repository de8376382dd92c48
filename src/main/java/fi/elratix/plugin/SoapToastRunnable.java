/*
 * Holds a message and an activity and, when run, shows the message as a long toast over the
 * activity's base context. Toast calls need a thread with a Looper, usually the UI thread.
 */
package fi.elratix.plugin;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

class SoapToastRunnable implements Runnable
    {
    final String message;
    final SoapHandler host;
    final Activity activity;

    SoapToastRunnable(SoapHandler host, Activity activity, String message)
	{
	this.host = host;
	this.activity = activity;
	this.message = message;
	}

    @Override
    public void run()
	{
	Context context = activity.getBaseContext();
	Toast.makeText(context, message,
		Toast.LENGTH_LONG).show();
	}
    }
