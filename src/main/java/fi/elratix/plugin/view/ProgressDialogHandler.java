/*
 * Handles progress dialog updates for an activity through Handler messages and reacts when that
 * dialog is cancelled. showDialog builds a TintProgressDialog from an ItemInfo and replaces any
 * dialog still showing. The sendingProgress messages rewrite the dialog's text, DismissDialog
 * closes it, and ContinueWebView asks the MenuActivity to destroy its web view. The activity is
 * held weakly, so messages check whether it still exists, and one dialog field is shared by all
 * message types.
 */
package fi.elratix.plugin.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

import fi.elratix.plugin.ItemInfo;
import fi.elratix.plugin.Logger;
import fi.elratix.plugin.MessageType;
import fi.elratix.plugin.PluginController;
import fi.elratix.plugin.PluginHelper;
import fi.elratix.plugin.PluginUserInterface;
import fi.elratix.plugin.ProgressMessage;
import fi.elratix.upcode.AppUtils;

public class ProgressDialogHandler extends Handler implements DialogInterface.OnCancelListener {
    private static final String TAG = "ProgressDialogHandler";
    private static final boolean DEBUG = false;

    /**
     * Held weakly so that queued messages do not keep a finished activity from being garbage
     * collected.
     */
    private final WeakReference activityRef;
    /**
     * The dialog most recently created by showDialog; it is null until the first one is made and
     * stays set after dismissal.
     */
    TintProgressDialog progressDialog;

    public ProgressDialogHandler( Activity activity )
    {
        Logger.log(DEBUG, TAG, "new ProgressDialogHandler");
        activityRef = new WeakReference(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        Logger.log(DEBUG, TAG, "handlemessage " + msg.what);
        Activity activity = (Activity) activityRef.get();

        if (msg.what == ProgressMessage.DismissDialog.getCode()) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            } else {
                Logger.log(DEBUG, TAG, "progressDialog doesnt exist anymore");
            }
        }
        else if (msg.what == ProgressMessage.showDialog.getCode()) {
            if (activity == null) {
                Logger.log(DEBUG, TAG, "activity doesnt exist anymore");
                return;
            }

            // Looked up before the old dialog is dismissed, then passed to the new dialog's
            // constructor.
            PluginUserInterface pluginUserInterface = PluginController.getInstance().getActivePluginUserInterface("ProgressDialogHandler handlemessage");

            // if dialog already live, remove it
            if (progressDialog != null && progressDialog.isShowing()) {
                Logger.log(DEBUG, TAG, "Dismiss progress dialog first");
                progressDialog.dismiss();
            }

            ItemInfo ii = (ItemInfo) msg.obj;
            // ItemInfo fields double as dialog settings: index is passed to the constructor,
            // visible sets indeterminate mode, and enabled decides whether the back key can cancel
            // the dialog.
            progressDialog = new TintProgressDialog(activity, ii.index, pluginUserInterface);
            if (ii.title != null && ii.title.length() > 0)
                progressDialog.setTitle(PluginHelper.urlDecode(ii.title));
            if (ii.icon != null)
                progressDialog.setIcon(ii.icon);
            if (ii.subtitle != null && ii.subtitle.length() > 0) {
                progressDialog.setMessage(PluginHelper.urlDecode(ii.subtitle));
            }
            progressDialog.setIndeterminate(ii.visible);
            Logger.log(DEBUG, TAG, "setCancelable: " + ii.enabled);
            progressDialog.setCancelable(ii.enabled);
            // Touches outside the dialog never cancel it; only the back key can, and only when
            // enabled was true.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(this);

            progressDialog.show();
        }
        else if (msg.what == ProgressMessage.sendingProgress.getCode()) {
            if (progressDialog == null) {
                Logger.log(DEBUG,  TAG,"progressDialog doesnt exist anymore.");
            } else {
                Logger.log(DEBUG, TAG,"<update message> : " + (String) msg.obj);
                progressDialog.setMessage(PluginHelper.urlDecode((String) msg.obj));
            }
        }
        else if (msg.what == ProgressMessage.sendingProgressWithPercentSign.getCode()) {
            if (progressDialog == null) {
                Logger.log(DEBUG,  TAG,"progressDialog doesnt exist anymore.");
            } else {
                Logger.log(DEBUG,  TAG,"<update message> : " + (String) msg.obj + " %");
                // The decoded text is followed by " %", so a plain 42 is shown as "42 %".
                progressDialog.setMessage(PluginHelper.urlDecode((String) msg.obj) + " %");
            }
        }

        else if (msg.what == ProgressMessage.ContinueWebView.getCode())
        {
            MenuActivity menuActivity = (MenuActivity) activityRef.get();
            if (menuActivity != null) {
                Logger.log(DEBUG, TAG, "ContinueWebView");
                menuActivity.destroyWebView();
            }
        }
        else {
            Logger.log(DEBUG, TAG, "unknown message code " + msg.what);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {

        // The first path covers a lost activity or any class other than exactly MenuActivity;
        // because getClass is compared, subclasses of MenuActivity also take this path.
        if (activityRef == null || activityRef.get() == null || ((Activity) activityRef.get()).getClass() != MenuActivity.class) {
            Logger.log(DEBUG, TAG, "-< onCancel >-");
            // When the plugin install state is ready, the dialog is simply cancelled; otherwise
            // the plugin is deactivated.
            boolean readyState = PluginController.getInstance().isPluginInstallStateReady();
            if (readyState) {
                Logger.log(DEBUG, TAG, "onCancel 1");
                dialog.cancel();
            } else {

                Logger.log(DEBUG,TAG, "onCancel 2");
                AppUtils.deactivatePlugin(MessageType.PluginListActivation,"SelectionProgegressDialogHandler oncancel state not none or active");
            }
        }
        else {

            // If MenuActivity then support worker thread interrupt
            Logger.log(DEBUG,TAG,"onCancel " + ((Activity) activityRef.get()).getClass().toString());
            MenuActivity menuActivity = (MenuActivity) activityRef.get();
            if (menuActivity != null) {
                Logger.log(DEBUG,TAG, "ProgressThread interrupt");
                // For a MenuActivity, cancelling the dialog interrupts its workerThread.
                menuActivity.workerThread.interrupt();
            } else {
                Logger.log(DEBUG,TAG,"onCancel fails");
            }
        }
    }
}
