/*
 * Runnable that shows a short toast on the event handler's menu activity, saying the online menu
 * returned a new event to run.
 */
package fi.elratix.plugin;

import android.widget.Toast;

class OnlineMenuNotifier implements Runnable {

    final EventHandler eventHandler;

    OnlineMenuNotifier(EventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    @Override
    public void run() {
        Toast.makeText(eventHandler.menuActivity, "Onlinemenu returns new event, so run it",
                Toast.LENGTH_SHORT).show();
    }
}
