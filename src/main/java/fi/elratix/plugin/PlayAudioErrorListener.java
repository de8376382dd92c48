package fi.elratix.plugin;

import android.media.MediaPlayer;
import android.util.Log;

/**
 * Releases the player on error. The task chain has already moved on when playback started, so
 * a failed clip does not stall the remaining tasks.
 */
class PlayAudioErrorListener implements MediaPlayer.OnErrorListener
{
	final EventHandler audioTask;
	
	PlayAudioErrorListener( EventHandler audioTask )
	{
		this.audioTask = audioTask;
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) 
	{
		Logger.logWithPriority( false, "EventHandler", "onError, media playing done", Log.ERROR);
		mp.release();
		return false;
	}					
}
