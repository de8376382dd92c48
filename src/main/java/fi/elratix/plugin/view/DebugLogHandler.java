package fi.elratix.plugin.view;

import android.os.Handler;
import android.os.Message;

class DebugLogHandler extends Handler
{
	/**
	 * Outer class, this will be created with that so we have reference to outer class data
	 */
	final DebugActivity activity;

	// CONSTRUCTOR START ////////////////////////////////
	/**
	 * Events Handler
	 */
	DebugLogHandler(final DebugActivity activity_)
	{
		// Bound to the looper of the thread that constructs it, so clear and append run there and
		// not on the sender's thread.
		super();
		this.activity = activity_;
	}

	@Override
	public void handleMessage(final Message msg)
	{

		// what == -1 clears the text. Any other value appends msg.obj, which must be a String or
		// the cast fails.
		if(msg.what == -1)
		{
			// Clear
			activity.debugTextView.setText("");
		}
		else
		{
			// Add
			activity.debugTextView.append((String)msg.obj);
		}
	}

}
