package fi.elratix.plugin;

import android.media.MediaPlayer;

/**
 * Releases the player when playback ends. The task chain has already moved on when playback
 * started (EventHandler.handleSpecialTaskResult), so it is not advanced again here.
 */
class PlayAudioCompletionListener implements MediaPlayer.OnCompletionListener
{
	final EventHandler audioTask;
	
	PlayAudioCompletionListener( EventHandler audioTask )
	{
		this.audioTask = audioTask;
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) 
	{
		Logger.log( false, "EventHandler", "onCompletion, media playing done");
		mp.release();
	}		
}
