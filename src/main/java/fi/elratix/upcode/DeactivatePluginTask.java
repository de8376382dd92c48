/*
 * Wraps a request to cancel one plugin's activation in a Runnable, so it can be handed to a thread
 * or handler. run passes the stored plugin to the PluginController singleton and logs before and
 * after.
 */
package fi.elratix.upcode;

import fi.elratix.plugin.Logger;
import fi.elratix.plugin.MessageType;
import fi.elratix.plugin.PluginController;

class DeactivatePluginTask implements Runnable
{
    final MessageType plugin;
    DeactivatePluginTask(MessageType plugin)
    {
        this.plugin = plugin;
    }
    @Override
    public void run()
    {
        // Both messages pass false as the log flag under the "UpCodeController" tag.
        boolean log = false;
        String logtag = "UpCodeController";

        try{
            Logger.log(log, logtag, "cancelOrClosePluginActivation - try deactivate");
            PluginController.getInstance().cancelPluginActivation(plugin);
        }finally
        {
            Logger.log(log, logtag, "cancelOrClosePluginActivation - try deactivate done");
        }
    }
}
