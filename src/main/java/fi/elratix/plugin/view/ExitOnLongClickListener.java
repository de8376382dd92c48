package fi.elratix.plugin.view;

import android.view.View;

class ExitOnLongClickListener implements View.OnLongClickListener
{
	/**
	 * Outer class, this will be created with that so we have reference to outer class data
	 */
	final DebugActivity activity;

	ExitOnLongClickListener(final DebugActivity activity_)
	{
		super();
		this.activity = activity_;
	}

	// exit on long click
	@Override
	public boolean onLongClick(final View arg0)
	{

		// Returning false leaves the long click unconsumed, so other handling of the event can
		// still follow.
		activity.finish();

		return false;

	}

}
