package fi.elratix.plugin;

import android.media.MediaPlayer;
import android.util.Log;

/**
 * Advances the event's task chain on error just as on completion, so a failed clip does not stall
 * the remaining tasks.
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
		// The next task is started before this player is released.
		audioTask.runNextTask( MenuEventType2.NormalNext, "PlayAudioTask onError" );
		mp.release();
		return false;
	}					
}
