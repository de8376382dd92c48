/*
 * Runs on a background thread to send the fragment's file, ending by posting one SendDone message
 * with a ResponseItem to the fragment's handler. Online with valid sendParams, the result comes
 * from the web-service file send; online with null or invalid params the default ResponseItem is
 * posted unchanged. Offline, result is set to "-1", which onSendResult treats as done.
 */
package fi.elratix.plugin.view.TaskFragments;

import android.os.Message;

import fi.elratix.plugin.ActivityEvent;
import fi.elratix.plugin.Logger;
import fi.elratix.plugin.PluginController;
import fi.elratix.plugin.PluginHelper;
import fi.elratix.plugin.ResponseItem;
import fi.elratix.plugin.SoapHandler;

import java.io.File;
import java.util.Date;

class SendFileTask implements Runnable 
{
	final SendFileFragment sendF;
	
	SendFileTask(SendFileFragment sf)
	{
		sendF = sf;
	}
		
    @Override
    public void run() 
    {  
    	long start = new Date().getTime();
   	
    	// Stored on the fragment so SendProgressDialog can cancel this connection by the same
    	// value.
    	sendF.startTime = start;
    	    	 
    	File file = null;
    	// If decoding or File construction throws, file stays null and is passed on as null.
    	try
    	{
    		file = new File(PluginHelper.urlDecode(sendF.filePath));
    	}
    	catch(Exception ex)
    	{}
        	
     	ResponseItem result = new ResponseItem(); 	        	
     	
     	if(PluginController.checkOnline("SendFileFragment, onCreate"))
     	{
	     	if(sendF.sendParams != null && sendF.sendParams.isValid())     	
	     	{
	     		Logger.log(false, "SendFileFragment", "Do SOAP");	
	     		SoapHandler ws = PluginController.getInstance().getWebServices();
	     		
	     		result = ws.sendFileWithWS(sendF.startTime, sendF.startTime, sendF.sendParams, sendF.fileName, file, sendF.handler);
	     		Logger.log(false, "SendFileFragment", "Done SOAP, result: " + result.result);	    	
	     	}
     	}
     	else
     	{
     		Logger.log(false, "SendFileFragment", "Offline");	
     		result.result = "-1";
     	}
           	
    	Message msg = new Message();
    
    	msg.what = ActivityEvent.SendDone.getCode();
        msg.obj = result;
       
    	sendF.handler.sendMessage(msg); 
    }
    
}
