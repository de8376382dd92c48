/*
 * Runnable that calls doStartAfterSplash on the given starter, catches any exception and passes
 * its message to Logger at error level instead of letting it escape, and logs the end in every
 * case.
 */
package fi.elratix.plugin;

import android.util.Log;

class StarterRunnable implements Runnable {

    final PluginStarterController starter;

    StarterRunnable(PluginStarterController starter) {
        this.starter = starter;
    }

    public void run() {
        try {
            Logger.log(false, "PluginStarterController", "onActivityResult runStartThread DoStart");
            starter.doStartAfterSplash();
        } catch (Exception e) {
            Logger.logWithLevel(false, "PluginStarterController", "onActivityResult runStartThread catch " + e.getMessage(), Log.ERROR);
        } finally {
            Logger.log(false, "PluginStarterController", "************** DoStart thread closed");
        }
    }
}
