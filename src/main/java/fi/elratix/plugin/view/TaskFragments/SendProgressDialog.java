/*
 * A progress dialog whose back key cancels the send: it posts a BackPressed message so SendHandler
 * shows "Canceling sending...", then asks the web services to cancel the connection identified by
 * the fragment's startTime.
 */
package fi.elratix.plugin.view.TaskFragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Message;

import fi.elratix.plugin.ActivityEvent;
import fi.elratix.plugin.Logger;
import fi.elratix.plugin.PluginController;
import fi.elratix.plugin.SoapHandler;

public class SendProgressDialog extends ProgressDialog {
    final SendFileFragment sendF;
    
    public SendProgressDialog(SendFileFragment sendFileFragment, Context context) {
		super(context);
		sendF = sendFileFragment;
	}

	@Override
    public void onBackPressed() 
    {
    	Logger.log(false, "SendFileFragment", "sendFileProgressDialog onBackPressed");
    	
    	Message msg = new Message();
    	msg.what = ActivityEvent.BackPressed.getCode();
    	msg.obj = "Canceling sending...";
   	
    	sendF.handler.sendMessage(msg); 
    	
    	SoapHandler ws = PluginController.getInstance().getWebServices();
     	ws.cancelConnection(sendF.startTime, "SendFileFragment onBackPressed");     	
     	
     	// startSending makes this dialog non-cancelable, so the default back handling leaves it
     	// open.
     	super.onBackPressed();
    }
}
