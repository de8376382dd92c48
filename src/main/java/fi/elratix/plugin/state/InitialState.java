/*
 * Entry point of every chain started by install, and it routes by request. A Reinstall goes to
 * ReinstallState. A request with no plugin item, such as a freshly scanned code, goes straight to
 * install. A request for a known item checks for updates first.
 */
package fi.elratix.plugin.state;

import fi.elratix.plugin.ActivationState;
import fi.elratix.plugin.Logger;
import fi.elratix.plugin.MessageType;

public class InitialState implements PluginState {
    private static final String TAG = "NonePluginState";
    PluginStateHandler handler;
    private boolean debug = false;

    public InitialState(PluginStateHandler h, boolean debug) {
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

        if(info.getType() != MessageType.Reinstall ){
            if (info.getPluginItem() == null){
                Logger.log(debug, TAG, "New item!, must be code scan");
                handler.startInstall();
            }else {
                Logger.log(debug, TAG, "Install type is not reinstall, check if we have an update");
                handler.checkForUpdates();
            }
        } else {
            // This log follows the call, so it is written only after the whole reinstall chain has
            // returned, because setState runs each next state synchronously.
            handler.startReinstall();
            Logger.log(debug, TAG, "startPluginActivation START REINSTALL");
        }
    }

    @Override
    public ActivationState getState() {
        return ActivationState.INPROGRESS;
    }

}
