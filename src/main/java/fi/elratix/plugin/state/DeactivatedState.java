/*
 * Tears down the active plugin and, for a Reinstall request, rebuilds it and restarts the chain.
 * On Reinstall it deactivates, calls reinstallPlugin, relabels the request as PluginShop and
 * passes it to handler.install. Because of the relabel, the second pass through InitialState is
 * not routed into ReinstallState again and ends in InstallState's installation-code branch. Any
 * other type just deactivates and ends. A PluginException ends the chain with DEACTIVE reported.
 */
package fi.elratix.plugin.state;

import fi.elratix.plugin.ActivationState;
import fi.elratix.plugin.Logger;
import fi.elratix.plugin.MessageType;
import fi.elratix.plugin.PluginController;
import fi.elratix.plugin.PluginException;

public class DeactivatedState implements PluginState {
    private static final String TAG = "DeActivatedPluginState";
    PluginStateHandler handler;
    private boolean debug = false;

    public DeactivatedState(PluginStateHandler h, boolean debug) {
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
        try {
            if(info.getType() == MessageType.Reinstall){
                // Both branches do the same work and differ only in their log line, which records
                // whether the item being reinstalled is the active plugin.
                if (PluginController.getInstance().hasActivePlugin() && PluginController.getInstance().getActivePluginId() == info.getPluginItemId()){

                    Logger.log(debug, TAG, "Reinstall activeplugin reinstall");
                    PluginController.getInstance().deactivatePlugin();
                    PluginController.getInstance().reinstallPlugin(info);
                    info.setTypeToPluginShop();
                } else {
                    Logger.log(debug, TAG, "Reinstall other plugin reinstall than active");
                    PluginController.getInstance().deactivatePlugin();
                    PluginController.getInstance().reinstallPlugin(info);
                    info.setTypeToPluginShop();
                }
                handler.install(info);
            } else {
                PluginController.getInstance().deactivatePlugin();
                // Plain close or cancel: after deactivating, the chain stops and listeners get
                // DEACTIVE.
                handler.endState();
            }

        }catch (PluginException e){
            // On failure the chain stops here, and endState reports this state, DEACTIVE, to
            // listeners.
            handler.endState();
        }

    }

    @Override
    public ActivationState getState() {
        return ActivationState.DEACTIVE;
    }
}
