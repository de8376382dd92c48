/*
 * Runnable that calls doStart on the given controller, catches and logs any Exception so it
 * doesn't escape the thread, and logs when the run ends either way.
 */
package fi.elratix.plugin;

class PluginStartTask implements Runnable {

    final PluginStarterController starter;

    PluginStartTask(PluginStarterController c) {

        starter = c;
    }

    @Override
    public void run() {

        try {

            Logger.debug(false, "PluginStarterController", "runStartThread DoStart");

            starter.doStart();
        } catch (Exception e2) {

            Logger.log(false, "PluginStarterController", "runStartThread catch " + e2.getMessage(), 6);
        } finally {

            Logger.debug(false, "PluginStarterController", "************** DoStart thread closed");
        }
    }
}
