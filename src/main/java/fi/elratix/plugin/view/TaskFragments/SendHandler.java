/*
 * Routes send events on its looper's thread to the owning SendFileFragment, held by weak reference
 * so a queued message does not keep a gone fragment alive; once it is collected, messages are
 * dropped. SendDone ends the send, BackPressed shows its string on the dialog, and sendingProgress
 * shows arg1 as a percentage, e.g. 42 gives "Sending : 42 %".
 */
package fi.elratix.plugin.view.TaskFragments;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import fi.elratix.plugin.ActivityEvent;
import fi.elratix.plugin.Logger;
import fi.elratix.plugin.ProgressMessage;
import fi.elratix.plugin.ResponseItem;

import java.lang.ref.WeakReference;

public class SendHandler extends Handler implements DialogInterface.OnCancelListener //for updating the progress dialog
{
    WeakReference ownerRef; //reference to the owning fragment
    
    SendHandler(SendFileFragment owner)
    {
      ownerRef = new WeakReference(owner);
    }
  
    @Override
    public void handleMessage(Message msg)
    {        
    	SendFileFragment owner = (SendFileFragment)ownerRef.get();
    	if (owner == null) return;
  	   	 
    	if(msg.what == ActivityEvent.SendDone.getCode())
    	{                   
    		Logger.log(false, "SendFileFragment", "Done SENDING");
    		
    		// Dismissed first because onSendResult may open a retry dialog.
    		owner.progressDialog.dismiss();    		
    		owner.onSendResult((ResponseItem)msg.obj);
    	}
    	else if(msg.what == ActivityEvent.BackPressed.getCode())
    		owner.progressDialog.setMessage(((String)msg.obj));
    	else if(msg.what == ProgressMessage.sendingProgress.getCode())
    	{
    		Logger.log(false, "SendFileFragment", "handler case 2");
    		int progress = msg.arg1;
    		owner.progressDialog.setMessage("Sending : " + progress + " %");
    	}    	
    }
 
  	@Override
  	public void onCancel(DialogInterface dialog) 
  	{
  		Logger.log(false, "SendFileFragment", "Send Cancel???????");
  	}
}
