/*
 * Runs after a successful install. It loads the controller's active plugin's images, creates its
 * shortcut and then activates. Any exception from these calls switches the chain to deactivation.
 */
package fi.elratix.plugin.state;

import fi.elratix.plugin.ActivationState;
import fi.elratix.plugin.Logger;
import fi.elratix.plugin.PluginController;

public class LoadImagesState implements PluginState {
    private static final String TAG = "NonePluginState";
    PluginStateHandler handler;
    private boolean debug = false;

    public LoadImagesState(PluginStateHandler h, boolean debug) {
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
            PluginController.getInstance().getActivePlugin().loadImages(info);
            PluginController.getInstance().createShortcut(info);
            // activate sits inside the try, so an exception thrown while ActivatedState runs would
            // also lead to deactivate.
            handler.activate();
        }catch (Exception e){
             handler.deactivate();
        }
    }

    @Override
    public ActivationState getState() {
        return ActivationState.INPROGRESS;
    }

}
