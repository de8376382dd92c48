package fi.elratix.plugin.view;

import android.media.MediaPlayer;

import fi.elratix.plugin.Logger;

class VideoErrorListener implements MediaPlayer.OnErrorListener
{

	/**
	 * Outer class, this will be created with that so we have reference to outer class data
	 */
	final MyVideoPlayerActivity activity;

	VideoErrorListener(final MyVideoPlayerActivity activity_)
	{
		this.activity = activity_;
	}

	@Override
	public boolean onError(final MediaPlayer mp, final int what, final int extra)
	{
		Logger.debug(false, "MyVideoPlayerActivity", "videoHolder We notice an error: " + what);
		// Returning false reports the error as unhandled, so MediaPlayer goes on to call any
		// OnCompletionListener.
		return false;
	}
}
