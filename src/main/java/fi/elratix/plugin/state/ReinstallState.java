/*
 * Reinstalls a plugin only when no plugin is active: it restores it with reinstallPluginFromTemp
 * and then checks for updates. If a plugin is active, whether this one or another, or if the
 * controller throws, it moves to deactivation. DeactivatedState then sees the Reinstall type and
 * carries out the reinstall itself.
 */
package fi.elratix.plugin.state;

import fi.elratix.plugin.ActivationState;
import fi.elratix.plugin.Logger;
import fi.elratix.plugin.PluginController;

public class ReinstallState implements PluginState {
    private static final String TAG = "ReinstallPluginState";

    PluginStateHandler handler;
    private boolean debug = false;

    public ReinstallState(PluginStateHandler h, boolean debug) {
        this.handler = h;
        this.debug = debug;
    }

    @Override
    public boolean isCancellable() {
        return false;
    }

    @Override
    public void run(PluginInstallInfo info) {
        Logger.log(debug, TAG, "run");
        try {
            // Ids are compared as ints, and a request without an item has id -1.
            if (PluginController.getInstance().hasActivePlugin() && PluginController.getInstance().getActivePluginId() == info.getPluginItemId()) {
                handler.deactivate();
            } else if (!PluginController.getInstance().hasActivePlugin()) {
                PluginController.getInstance().reinstallPluginFromTemp(info);
                handler.checkForUpdates();
            } else {
                Logger.log(debug, TAG, "We have activated plugin and it's different than the one we are reinstalling");
                handler.deactivate();

            }

        } catch (Exception e) {
            // Any exception, not only PluginException, leads to deactivation.
            handler.deactivate();
        }

    }

    @Override
    public ActivationState getState() {
        return ActivationState.INPROGRESS;
    }

}
