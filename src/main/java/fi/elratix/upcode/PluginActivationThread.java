/*
 * Runs PluginController.startPluginActivation on its own thread, so the thread that calls start
 * carries on while activation runs. Any exception is logged and turned into the
 * DismissProgressDialogAndRefresh code sent to handler, which closes the caller's progress dialog.
 * The finally block logs completion in every case. All fields are captured at construction and
 * passed through unchanged.
 */
package fi.elratix.upcode;

import android.app.Activity;
import android.os.Handler;

import fi.elratix.plugin.Logger;
import fi.elratix.plugin.MessageType;
import fi.elratix.plugin.PluginController;
import fi.elratix.plugin.PluginListItem;
import fi.elratix.plugin.ProgressDialogAction;

/**
 * Thread that runs the plugin activation and dismisses the progress dialog if it fails.
 */
class PluginActivationThread extends Thread
{
    final MessageType handle;
    final String code;
    final PluginListItem callback;
    final Activity activity;
    final String source;
    final Handler handler;

    PluginActivationThread(MessageType handle,
                                  String code,
                                  PluginListItem callback,
                                  Activity activity,
                                  String source,
                                  Handler handler)
    {
        this.handle = handle;
        this.code = code;
        this.callback = callback;
        this.activity = activity;
        this.source = source;
        this.handler = handler;
    }

    @Override
    public void run()
    {
        try
        {
            Logger.debug(false, "UpCodeController", "startPluginActivationThread");
            // The same handler is given to the activation and is used below on failure.
            PluginController.getInstance().startPluginActivation(this.handle, this.code, this.callback, this.activity, this.source, this.handler);
        }
        catch (Exception ex)
        {
            Logger.debug(false, "UpCodeController", "startPluginActivationThread activationThread catch " + ex.getMessage());
            // Without this message, a failed activation leaves the progress dialog on screen. It
            // is sent as an empty message, so only msg.what carries the code.
            this.handler.sendEmptyMessage(ProgressDialogAction.DismissProgressDialogAndRefresh.getCode());
        }
        finally
        {
            Logger.debug(false, "UpCodeController", "****************************************************************\n*************************  startPluginActivationThread done ****\n****************************************************************");
        }
    }
}
