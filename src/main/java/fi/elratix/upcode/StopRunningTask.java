/*
 * Waits for AppUtils.activationThread to finish, then cancels the plugin activation for handle.
 * join blocks whichever thread runs this task, so cancellation never starts while that thread is
 * still running. Any exception, including an interrupt or a null activationThread, is only logged,
 * and the cancel is skipped.
 */
package fi.elratix.upcode;

import fi.elratix.plugin.Logger;
import fi.elratix.plugin.MessageType;
import fi.elratix.plugin.PluginController;

class StopRunningTask implements Runnable
{
    final String caller;
    final MessageType handle;

    StopRunningTask(String caller, MessageType handle)
    {
        this.caller = caller;
        this.handle = handle;
    }

    public void run()
    {
        try
        {
            Logger.debug(false, "UpCodeController", "join activationThread and stoprunning, caller: " + this.caller);
            AppUtils.activationThread.join();
            Logger.debug(false, "UpCodeController", "start cancel");
            PluginController.getInstance().cancelPluginActivation(this.handle); 
            Logger.debug(false, "UpCodeController", "join activationThread and stoprunning Done");
        }
        catch (Exception ex)
        {
            Logger.debug(false, "UpCodeController", "join activationThread and stoprunning cathch" + ex.getMessage());
        }
    }
}
