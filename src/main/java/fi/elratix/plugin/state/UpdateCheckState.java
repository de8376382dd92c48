/*
 * Second stage of the update path, entered after CheckUpdatesState found an update. It passes the
 * request to the controller's checkUpdate and installs when that returns true. It deactivates when
 * the result is false or a PluginException is thrown.
 */
package fi.elratix.plugin.state;

import fi.elratix.plugin.ActivationState;
import fi.elratix.plugin.Logger;
import fi.elratix.plugin.PluginController;
import fi.elratix.plugin.PluginException;

public class UpdateCheckState implements PluginState {
    private static final String TAG = "CheckUpdatesPluginState";

    PluginStateHandler handler;
    private boolean debug = false;

    public UpdateCheckState(PluginStateHandler h, boolean debug) {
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

            if (PluginController.getInstance().checkUpdate(info)) {
                handler.startInstall();
            } else {
                handler.deactivate();
            }


        } catch (PluginException e) {
            handler.deactivate();
        }
        // This log is written only after the whole following chain has already run, because
        // transitions are synchronous.
        Logger.log(debug, TAG, "checkUpdate - next downloadAndReturnPluginItem");

    }

    @Override
    public ActivationState getState() {
        return ActivationState.INPROGRESS;
    }

}
