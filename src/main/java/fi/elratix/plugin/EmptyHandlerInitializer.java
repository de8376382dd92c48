/*
 * When run, replaces PluginController's static handler with a new EmptyMessageHandler; the handler
 * binds to the Looper of the thread running it, so that thread must have one.
 */
package fi.elratix.plugin;

class EmptyHandlerInitializer implements Runnable {
    final PluginController controller;

    EmptyHandlerInitializer(PluginController controller) {
        this.controller = controller;
    }

    public void run() {
        PluginController.handler = new EmptyMessageHandler(this);
    }
}
