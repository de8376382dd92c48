package fi.elratix.plugin.view;

import android.widget.Toast;

import fi.elratix.plugin.Logger;

class ShowImageRunnable implements Runnable
{

	private static final String TAG = "FrameForFragmentActivity";
	private static final boolean DEBUG = false;

	/**
	 * Outer class, this will be created with that so we have reference to outer class data
	 */
	final DialogForFragmentActivity activity;

	ShowImageRunnable(DialogForFragmentActivity activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public void run()
	{
		Logger.debug(DEBUG, TAG, "HANDLE IMAGE");
		// This must run on a thread with a Looper, such as the UI thread, because a Toast is
		// shown. Only the toast appears; no image is handled.
		Toast.makeText(activity.self, "HANDLE IMAGE", Toast.LENGTH_SHORT).show();

	}
}
