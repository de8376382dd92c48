/*
 * Shows a long toast on the owner's activity saying the action works only in online mode.
 */
package fi.elratix.plugin;

import android.widget.Toast;

class OnlineOnlyToastTask implements Runnable 
{
	final TaskResultHandler owner;
	
	OnlineOnlyToastTask(TaskResultHandler owner) 
	{
		this.owner = owner;
	}

	@Override
	public void run() 
	{
		Toast.makeText( owner.activity, "Only in online mode", Toast.LENGTH_LONG ).show();
	}
}
