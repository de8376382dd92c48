/*
 * Runs the starter's after-splash start step as a Runnable body and logs a PluginException instead
 * of letting it escape. Other throwables propagate, and the closing log line is written either
 * way.
 */
package fi.elratix.plugin;

import android.util.Log;

class StartRunnable implements Runnable {

    final PluginStarterController starter;

    StartRunnable(PluginStarterController context) {
        starter = context;
    }

    @Override
    public void run() {
        try {
            Logger.debug(false, "PluginStarterController", "runStartThread DoStart");
            starter.doStartAfterSplash();
        } catch (PluginException error) {
            Logger.log(false, "PluginStarterController", "runStartThread DoStart catch " + error.getMessage(), Log.ERROR);
        } finally {
            Logger.debug(false, "PluginStarterController", "************** DoStart thread closed");
        }
    }
}
