/*
 * Turns progress messages into calls on the owning controller's view, on the thread the handler is
 * attached to. Each message's what code is matched against ProgressMessage codes; obj carries text
 * or an ExternalDataFile, and arg1 carries a percentage. Codes that match none are ignored.
 */
package fi.elratix.plugin;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class UiMessageHandler extends Handler
{
	private final static String LOG_TAG = "UIHandler";
	private final static boolean DEBUG = false;
	
	/**
	 * Weak, so a queued message does not keep the controller alive; handleMessage does nothing
	 * once the controller has been collected.
	 */
	WeakReference ownerRef;
	
	UiMessageHandler( PluginStarterController owner )
	{
		this.ownerRef = new WeakReference( owner );
	}
	
	@Override
	public void handleMessage(android.os.Message msg) 
	{
		PluginStarterController owner = (PluginStarterController ) ownerRef.get(); 

		if (owner != null) 
		{
    		Logger.log( DEBUG, LOG_TAG, "handleMessage msg: " + msg.what);
    	    
          	if( msg.what == ProgressMessage.sendingProgressWithPercentSign.getCode() )
        	{
          		// Percent updates are shown only while the shared static onlineValuesLoaded flag
          		// is set. Reaching 100 clears it, so later percent messages are ignored until
          		// something sets it again.
          		if( PluginStarterController.onlineValuesLoaded )
          		{
	        		String info = (String)msg.obj;
      		  
	        		int percent = msg.arg1;
	        	Logger.log( DEBUG, LOG_TAG, "handleMessage ONLINEVALUES PERCENT " + info + " percent: " + percent );
	        		owner.view.setProgress2(percent);
	        	
	        		if( percent == 100 )
	        		{
	        			PluginStarterController.onlineValuesLoaded = false;
	        		}
          		}
        	}
        	else
			if( msg.what == ProgressMessage.sendingProgress.getCode() )
        	{
       		  	// Only logged; nothing reaches the view.
       		  	String info = (String)msg.obj;
       		  	Logger.log( DEBUG, LOG_TAG, "SENDING: " + info );
        	}
			else if( msg.what == ProgressMessage.TopTitleMSg.getCode() )
        	{
        		Logger.log( DEBUG, LOG_TAG, "handleMessage msg:0" + (String)msg.obj );
        		// TopTitleMSg appends to the title, while TopTitleMsg below appends to the text;
        		// each adds a newline.
        		owner.view.appendTitle( (String)msg.obj + "\n" );
        	}
        	else if( msg.what == ProgressMessage.Clear.getCode() )
        	{
       		  	Logger.log( DEBUG, LOG_TAG, "handleMessage msg:1, clear textview" );
        		owner.view.clearText();
        	}
        	else if( msg.what == ProgressMessage.TopTitleMsg.getCode() )
        	{
        		Logger.log( DEBUG, LOG_TAG, "handleMessage msg:2, append . " + (String)msg.obj );
        		
        		owner.view.appendText( (String)msg.obj + "\n" );
        	}
			else if( msg.what == ProgressMessage.ExternalDataFileProgressChange.getCode() )					// external data percentage changed
			{
				owner.view.setExternalDataProgress( (ExternalDataFile)msg.obj, msg.arg1 );
			}
			else if( msg.what == ProgressMessage.OnlineValuesProgressChange.getCode() )
			{
				// Unlike the percent message above, this one updates progress without checking
				// onlineValuesLoaded.
				owner.view.setProgress2( msg.arg1 );
			}
			else if( msg.what == ProgressMessage.HasExternalData.getCode() )				// External data exists
        	{
				owner.view.hasExternalData();
        	}
			else if( msg.what == ProgressMessage.hasOfflineValues.getCode() )				// There exists saved offline values
        	{
				owner.view.hasOfflineValues();
        	}
			else if( msg.what == ProgressMessage.HasOnlineValues.getCode() )				// The plugin has online values
			{
				owner.view.hasOnlineValues();
			}						
		}
    }
};
