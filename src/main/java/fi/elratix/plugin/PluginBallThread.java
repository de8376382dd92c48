package fi.elratix.plugin;

import android.os.Handler;

// Checks whether the plugin has online content and reports the result to the handler as a green or gray ball
class PluginBallThread extends Thread 
{
	final String pluginCode;
	final PluginItem owner;
	final long pluginId;
	final long userId; 
	final Handler handler;
	
	PluginBallThread( PluginItem owner, long pluginId, long userId, String pluginUniqueKey, Handler h )
	{
		this.owner = owner;
		this.pluginId = pluginId; 
		this.userId = userId;
		this.pluginCode = pluginUniqueKey;
		this.handler = h;
	}
	
    public void run() 
    {	
    	// The result reaches the handler as a bare what code, with no obj or args.
    	boolean bBall = owner.hasOnlineContent( pluginId, userId, owner.appContext, owner.pluginId, pluginCode );
    			
    	Logger.log( false, "PluginItem", "wait" );
	    	
    	Logger.log( false, "PluginItem", "wait done" );
    	// Exactly one message is sent per run: green when online content exists, otherwise gray.
    	if( bBall )
    	{
    		handler.sendEmptyMessage(BallMessage.SetGreenBall.getCode());
    	}
    	else    	
    	{
    		handler.sendEmptyMessage(BallMessage.SetGrayBall.getCode());
    	}
    }
}
