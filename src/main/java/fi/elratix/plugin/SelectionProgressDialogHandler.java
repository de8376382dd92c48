/*
 * Shows, updates and dismisses one progress dialog for a selection activity, driven by the integer
 * codes of ProgressDialogAction and ProgressMessage carried in Message.what. The activity is held
 * weakly so a pending message does not keep it alive; once it is gone, refreshes are skipped and
 * no dialog is shown. Each show message replaces the stored dialog reference, and later update or
 * dismiss messages act on that latest dialog. Cancelling the dialog either cancels it or
 * deactivates the plugin, depending on the controller's install state.
 */
package fi.elratix.plugin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import fi.elratix.plugin.view.SelectionActivity;
import fi.elratix.upcode.AppUtils;

import java.lang.ref.WeakReference;

public class  SelectionProgressDialogHandler extends Handler implements DialogInterface.OnCancelListener {
	private static final String TAG = "SelectionProgressDialogHandler";
    private static final boolean DEBUG = false;

	private final WeakReference activityRef;
	/**
	 * Null until the first show message arrives; update and dismiss messages do nothing to a
	 * dialog while it is null.
	 */
	ProgressDialog progressDialog;
	
    public SelectionProgressDialogHandler(Activity activity) {
        activityRef = new WeakReference(activity);
    }

    @SuppressWarnings("unchecked")
	@Override
    public void handleMessage(Message msg) {

    	Logger.log(DEBUG, TAG, "msg: "+msg.what);
    	
    	// This code is checked on its own first. With a dialog, the handler dismisses it and
    	// refreshes the list; with no dialog, the message drops through to the checks below.
    	if (msg.what == ProgressDialogAction.DismissProgressDialogAndRefresh.getCode()) {
    		if (progressDialog != null) {
    			progressDialog.dismiss();
    			if (activityRef.get() != null) {
    				((SelectionActivity)activityRef.get()).refreshList();
    			}
    			return;
    		}
    	} 

    	// The two sending-progress codes are only logged.
    	if (msg.what == ProgressMessage.sendingProgress.getCode()) {
    		Logger.log(DEBUG, TAG, "sendingProgress percent "+msg.arg1);
	    } else if (msg.what == ProgressMessage.sendingProgressWithPercentSign.getCode()) {
	    	Logger.log(DEBUG, TAG, "sendingProgressWithPercentSign percent "+msg.arg1);
	    } else if (msg.what == ProgressDialogAction.DismissProgressDialogChangeToInstalledAndRefreshList.getCode() && progressDialog != null) {
    		progressDialog.dismiss();
    		if (activityRef.get() != null) {
    			((SelectionActivity)activityRef.get()).refreshDownloadList();
    		}
    		return;
		} else if (msg.what == ProgressDialogAction.ShowProgressDialog.getCode()) {
			if (activityRef.get() != null) {
				
				Logger.log(DEBUG, TAG, "SelectionProgressDialogHandler msg.what == 1");
				
				// msg.obj must be an ItemInfo. Its index is passed as the dialog's theme argument,
				// its title and subtitle are URL-decoded, and visible sets indeterminate mode.
				ItemInfo info = (ItemInfo) msg.obj;
				
				progressDialog = new ProgressDialog((Context) activityRef.get(), info.index);
				
				progressDialog.setCancelable(true);
				progressDialog.setOnCancelListener(this);
				
				
				// if title is set use it
				if (info.title != null && info.title.length() > 0) {
					progressDialog.setTitle(PluginHelper.urlDecode(info.title));
				}
				
				if (info.icon != null) {
					progressDialog.setIcon(info.icon);
				}
				
				if (info.subtitle != null && info.subtitle.length() > 0)
					progressDialog.setMessage(PluginHelper.urlDecode(info.subtitle));
				
				progressDialog.setIndeterminate(info.visible); //false = show progrees bar
				
				Logger.log(DEBUG, TAG, "SelectionProgressDialogHandler msg.what == 1 show dialog");
				
				progressDialog.show(); 
				
			} else
				Logger.log(DEBUG, TAG, "SelectionProgressDialogHandler  msg.what == 1  target is null ");
		} else if (msg.what == ProgressDialogAction.UpdateProgressMessageText.getCode() && progressDialog != null) {
    		// msg.obj must be a String, which is URL-decoded before display.
    		progressDialog.setMessage(PluginHelper.urlDecode((String)msg.obj));
		}
		
		else {
			Logger.log(DEBUG, TAG,"unknown message code " + msg.what);
		}
	
    }

	/**
	 * Runs when the user cancels the dialog: if the controller reports its plugin install state as
	 * ready, the dialog is cancelled; otherwise the plugin is deactivated under the plugin list
	 * activation message type.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		
		Logger.log(DEBUG, TAG,"onCancel ");
		
		if (PluginController.getInstance().isPluginInstallStateReady()) {
		
			Logger.log(DEBUG, TAG,"onCancel 1");
			
			dialog.cancel();
		} else {
			
			Logger.log(DEBUG, TAG,"onCancel 2");
			AppUtils.deactivatePlugin(MessageType.PluginListActivation,"SelectionProgegressDialogHandler oncancel state not none or active");
			
		}
	}
    
	
}
