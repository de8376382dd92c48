/*
 * Runs the controller's doStartAfterSplash once on whatever thread executes it, logging the start
 * and, in finally, the end of the run whether it succeeded or not.
 */
package fi.elratix.plugin;

import android.util.Log;

/**
 * Continues the plugin start after the login screen returned.
 */
class AfterLoginStartRunnable implements Runnable {

    final PluginStarterController starter;

    AfterLoginStartRunnable(PluginStarterController starter) {
        this.starter = starter;
    }

    public void run() {
        try {
            Logger.log(false, "PluginStarterController", "onActivityResult after login DoStart");
            // Any Exception is logged twice, through Logger and through android.util.Log with its
            // stack trace, and is not rethrown, so run always returns normally.
            starter.doStartAfterSplash();
        } catch (Exception e) {
            Logger.logWithLevel(false, "PluginStarterController", "onActivityResult after login catch " + e.getMessage(), Log.ERROR);
            Log.e("PluginStarterController", "onActivityResult after login catch", e);
        } finally {
            Logger.log(false, "PluginStarterController", "************** DoStart thread closed");
        }
    }
}
