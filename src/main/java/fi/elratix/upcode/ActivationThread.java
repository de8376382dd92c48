/*
 * Runs the decode-ready step for a scanned code on a background thread and then sends the user to
 * the next screen. run first calls AppUtils.upCodeDecodeReady with the stored code, decode
 * information and progress handler, and if that throws, the progress dialog is told to dismiss and
 * refresh. The finally block runs after success and failure alike. In CodeParser scan mode it
 * opens imageViewActivity; otherwise it hands DecodeReadyTask to the UI thread, but only when a
 * camera activity was given.
 */
package fi.elratix.upcode;

import android.content.Intent;

import fi.elratix.camera.CameraActivityNew;
import fi.elratix.camera.CameraExtras;
import fi.elratix.plugin.Logger;
import fi.elratix.plugin.PluginScreen;
import fi.elratix.plugin.ProgressDialogAction;
import fi.elratix.plugin.view.ProgressDialogHandler;

class ActivationThread extends Thread
{
    final String code;
    final UpCodeDecodeInformation information;
    final BaseActivity activity;
    final boolean dismissOnFail;
    final ProgressDialogHandler progressHandler;
    final CameraActivityNew cameraActivity;

    ActivationThread(String code, UpCodeDecodeInformation information, BaseActivity activity, boolean dismissOnFail, ProgressDialogHandler handler, CameraActivityNew cameraActivity)
    {
        this.code = code;
        this.information = information;
        this.activity = activity;
        this.dismissOnFail = dismissOnFail;
        this.progressHandler = handler;
        this.cameraActivity = cameraActivity;
    }

    public void run()
    {
        try
        {
            AppUtils.upCodeDecodeReady(this.code, this.information, this.activity, this.dismissOnFail, this.progressHandler);
        }
        catch (Exception ex)
        {
            Logger.debug(false, "UpCodeController", "startPluginActivationThread activationThread catch " + ex.getMessage());
            // Sends the dismiss code so the progress dialog does not stay on screen after the
            // exception.
            this.progressHandler.sendEmptyMessage(ProgressDialogAction.DismissProgressDialogAndRefresh.getCode());
        }
        finally
        {
            Logger.debug(false, "UpCodeController", "startPluginActivationThread done");
            Logger.debug(false, "UpCodeController", "UpCodeController.UpCodeDecodeReady done");
            if (AppUtils.scanMode.getPlugin() == PluginScreen.CodeParser)
            {
                Intent k = new Intent(this.activity, imageViewActivity.class);
                k.setFlags(1073741824);
                // imageViewActivity reads this extra and uses it in place of the code type in
                // AppUtils.decodeInformation, unless the extra is missing.
                k.putExtra(CameraExtras.EXTRA_CODE_TYPE, this.information.codeType);
                this.activity.startActivityForResult(k, 0);
            }
            else
            {
                if (AppUtils.scanMode.getPlugin() == PluginScreen.CodeParserHistory)
                {
                    // nothing to do for the history screen
                }
                if (this.cameraActivity != null)
                {
                    // DecodeReadyTask reads cameraActivity back from this thread, so the null
                    // check above is what guards it. Posting with runOnUiThread makes the camera
                    // activity's drawing run on the UI thread.
                    this.activity.runOnUiThread(new DecodeReadyTask(this));
                }
            }
        }
    }
}
