/*
 * Forwards outbox sending progress to the PluginOutbox's resultListener. Code 0 reports 100, the
 * sendingProgress code reports msg.arg1, and code 1 only logs. The outbox is held weakly, so
 * messages arriving after it has been collected are dropped.
 */
package fi.elratix.plugin;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class PluginOutboxProgressHandler extends Handler {
    WeakReference outbox;

    PluginOutboxProgressHandler( PluginOutbox pluginOutbox) {
        Logger.log(false, "PluginOutbox", "PluginOutboxProgressHandler construct");
        outbox = new WeakReference(pluginOutbox);
    }

    public void handleMessage(Message msg) {
        Logger.log(false, "PluginOutbox", "PluginOutboxProgressHandler handleMessage " + msg.what);
        PluginOutbox pluginOutbox = (PluginOutbox)outbox.get();
        if (pluginOutbox != null) {
            if (msg.what == 0) {
                pluginOutbox.resultListener.notifyProgress(100);
                Logger.log(false, "PluginOutbox", "handler case 0");
            }else if (msg.what == 1) {
                Logger.log(false, "PluginOutbox", "handler case 1");
            }else if (msg.what == ProgressMessage.sendingProgress.getCode()) {
                // msg.obj is cast to String here, so for this code it must be a String or null.
                Logger.log(false, "PluginOutbox", "Getting sending progress from soaphandler " + (String)msg.obj);
                pluginOutbox.resultListener.notifyProgress(msg.arg1);
            }
        }
    }
}
