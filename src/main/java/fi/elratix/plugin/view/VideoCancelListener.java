package fi.elratix.plugin.view;

import android.content.DialogInterface;

import fi.elratix.plugin.Logger;

class VideoCancelListener implements DialogInterface.OnCancelListener
{

	/**
	 * Outer class, this will be created with that so we have reference to outer class data
	 */
	final MyVideoPlayerActivity activity;

	VideoCancelListener(final MyVideoPlayerActivity activity_)
	{
		this.activity = activity_;
	}

	@Override
	public void onCancel(final DialogInterface dialog)
	{
		// back pressed while video is showing
		Logger.debug(false, "MyVideoPlayerActivity", "Cancel pressed 2");

		// Playback is stopped before finish so the video does not go on running while the activity
		// closes.
		activity.videoHolder.stopPlayback();
		activity.finish();

	}
}
