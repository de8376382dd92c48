/*
 * A Handler that only passes each non-null message's what code to Logger with the flag off, and
 * does no other work.
 */
package fi.elratix.plugin;

import android.os.Handler;
import android.os.Message;

class EmptyMessageHandler extends Handler {
    final EmptyHandlerInitializer initializer;

    EmptyMessageHandler(EmptyHandlerInitializer initializer) {
        this.initializer = initializer;
    }

    public void handleMessage(Message msg) {
        if (msg != null) {
            Logger.log(false, "PluginController", "EmptyHandler message code :"  + msg.what);
        }
    }
}
