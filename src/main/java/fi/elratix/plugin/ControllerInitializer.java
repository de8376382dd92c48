/*
 * When run, builds a progress handler from the static PluginOutbox instance and stores it on the
 * given outbox.
 */
package fi.elratix.plugin;

class ControllerInitializer implements Runnable {
	final PluginOutbox controller;

	ControllerInitializer(PluginOutbox controller) {
		this.controller=controller;
	}
	@Override
	public void run() {
		controller.handler = new PluginOutboxProgressHandler(PluginOutbox.instance);
	}
}
