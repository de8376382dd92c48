/*
 * Final success step of the activation chain: it stamps the plugin item's createdTime with the
 * current time, saves the record through the controller and then ends the chain, so listeners see
 * ACTIVE.
 */
package fi.elratix.plugin.state;

import fi.elratix.plugin.ActivationState;
import fi.elratix.plugin.Logger;
import fi.elratix.plugin.PluginController;

public class ActivatedState implements PluginState {

    private static final String TAG = "ActivatedPluginState";
    PluginStateHandler handler;
    private boolean debug = false;

    public ActivatedState(PluginStateHandler h, boolean debug) {
        this.handler = h;
        this.debug = debug;
    }

    @Override
    public boolean isCancellable() {
        return true;
    }

    @Override
    public void run(PluginInstallInfo info) {
        Logger.log(debug, TAG, "run");
        info.updateLastActivation();
        PluginController.getInstance().updateDatabaseEntry(info);
        // endState only reports this state's ACTIVE status to listeners. No further state runs
        // after it.
        handler.endState();
    }

    @Override
    public ActivationState getState() {
        return ActivationState.ACTIVE;
    }



}
