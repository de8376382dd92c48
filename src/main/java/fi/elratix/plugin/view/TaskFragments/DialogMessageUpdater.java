/*
 * A Runnable that makes the send fragment's progress dialog non-cancelable and shows its
 * URL-decoded dialogMessage; both fields are read at run time, so progressDialog must exist by
 * then.
 */
package fi.elratix.plugin.view.TaskFragments;

import fi.elratix.plugin.PluginHelper;

class DialogMessageUpdater implements Runnable // updates send dialog
 {       
	 final SendFileFragment sendF;
	 
	 DialogMessageUpdater(SendFileFragment sf)
	 {
		 sendF = sf;
	 }
	 
     @Override
     public void run() 
     {    	 
    	sendF.progressDialog.setCancelable(false); 
    	sendF.progressDialog.setMessage(PluginHelper.urlDecode(sendF.dialogMessage)); 
     }
}
