/*
 * Defers one request for the logged-in user's active plugins. run passes the owner's settings URL
 * and namespace, the stored user, session and language values, and the handler to the owner's
 * getLoggedInUserActivePlugin, with a fixed label string first.
 */
package fi.elratix.plugin;

import android.os.Handler;

// Get list of plugins for logged in user	
class GetUserPluginsTask implements Runnable 
{
	final PluginItem owner;
	final Handler handler;
	final String userId;
	final String sessionId;
	final String languageCode;
	
	GetUserPluginsTask( PluginItem owner, Handler handler, String userId, String sessionId, String languageCode ) 
	{
		this.owner = owner; 
		this.handler = handler;
		this.userId = userId;
		this.sessionId = sessionId;
		this.languageCode = languageCode;
	}

	@Override
	public void run() 
	{
		owner.getLoggedInUserActivePlugin( "PluginItem-getLoggedInUserActivePlugin", 
				owner.settings.getUrl(), 
				handler, owner.settings.getNamespace(), userId, sessionId, languageCode );		
	}
}
