/*
 * Decides whether a known plugin needs an update before it is installed. When the device is
 * online, it asks the controller whether the item's code and icon URL have an update at the
 * current time. If one is found, the chain takes the update path; if not, it goes to install.
 * Being offline is not treated as an error, and the chain simply falls back to installing.
 */
package fi.elratix.plugin.state;

import fi.elratix.plugin.ActivationState;
import fi.elratix.plugin.Logger;
import fi.elratix.plugin.PluginController;
import fi.elratix.plugin.PluginListItem;

public class CheckUpdatesState implements PluginState {
    private static final String TAG = "CheckUpdatesPluginState";

    PluginStateHandler handler;
    private boolean debug = false;

    public CheckUpdatesState(PluginStateHandler h, boolean debug) {
        this.handler = h;
        this.debug = debug;
    }

    @Override
    public boolean isCancellable() {
        // Returning false makes the handler's isCurrentCancellable report false while this check
        // is running.
        return false;
    }

    @Override
    public void run(PluginInstallInfo info) {

          Logger.log(debug, TAG, "run");
          if (PluginController.checkOnline("PluginController, checkUpdate")) {
              Logger.log(debug, TAG, "we are online");
              PluginListItem item = info.getPluginItem();

              if (PluginController.getInstance().checkPluginUpdate(System.currentTimeMillis(), item.code, item.iconUrl)) {
                  Logger.log(debug, TAG, "has update");
                  Logger.log(debug, TAG, "checkUpdate - next downloadAndReturnPluginItem");
                  // startUpdate shows an "Updating.." progress message and then runs
                  // UpdateCheckState, which asks the controller again before installing.
                  handler.startUpdate();
              } else {
                  Logger.log(debug, TAG, "no update");
                  handler.startInstall();
              }
          } else {
              Logger.log(debug, TAG, "we are not online, try install");
              handler.startInstall();
          }
    }

    @Override
    public ActivationState getState() {
        return ActivationState.INPROGRESS;
    }

}
