package fi.elratix.plugin;

import android.media.MediaPlayer;

/**
 * Releases the player before moving to the next task, so the next task never sees this player.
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
		audioTask.runNextTask( MenuEventType2.NormalNext, "PlayAudioTask onCompletion" );
	}		
}
