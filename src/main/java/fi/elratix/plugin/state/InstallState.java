/*
 * Performs the install itself, choosing a controller call by how the request arrived. PluginShop
 * and Reinstall requests install from the installation code. Plugin-list items, or selected items
 * with a code, are checked for expiry against lastUpdate and are then either activated or sent to
 * delete. Everything else is a code scan, installed from the item's code if it has one, otherwise
 * from the scanned string. Each success moves on to LoadImagesState, while a failed scan install,
 * a false activation result or a PluginException leads to deactivate.
 */
package fi.elratix.plugin.state;

import fi.elratix.plugin.ActivationState;
import fi.elratix.plugin.Logger;
import fi.elratix.plugin.MessageType;
import fi.elratix.plugin.PluginController;
import fi.elratix.plugin.PluginException;

public class InstallState implements PluginState {
    private static final String TAG = "InstallPluginState";

    PluginStateHandler handler;
    private boolean debug = false;

    public InstallState(PluginStateHandler h, boolean debug) {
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
        // A null info causes no transition at all, so the chain stops here and nothing is reported
        // to listeners.
        if(info == null){
            Logger.log(debug, TAG, "info is null, fix");
        }else {
            Logger.log(debug, TAG, "info type " + info.getType());
            try {
                // Order matters here: a Reinstall type also satisfies isPluginListInstall, so
                // testing it first keeps reinstalls on the installation-code path.
                if (info.isPluginShopInstall() || info.getType() == MessageType.Reinstall) {
                    Logger.log(debug, TAG, "if info.isPluginShopInstall() ||  info.getType() == PluginInstallType.Reinstall");
                    PluginController.getInstance().installPluginFromInstallationCode(info);
                    Logger.log(debug, TAG, "set to loading images state");
                    handler.startLoadImages();
                    return;

                } else if (info.isPluginListInstall() || info.isAutomaticActivationFromCodeRange()){
                    Logger.log(debug, TAG, "if info.isPluginShopInstall() or automatic activation  validity " + info.getPluginItem().lastUpdate + " system time " + System.currentTimeMillis());
                    // lastUpdate is used as an expiry time against the wall clock. For example,
                    // lastUpdate 1000 with a current time of 2000 counts as expired and goes to
                    // delete.
                    if (info.getPluginItem().lastUpdate < System.currentTimeMillis()){
                        Logger.log(debug, TAG, "Plugin is not valid anymore!");

                        // Any exception from the reinstallPlugin call is logged and swallowed, so
                        // the chain still moves on to startDelete.
                        try {
                            PluginController.getInstance().reinstallPlugin(info);
                        }catch (Exception ex){
                            Logger.log(debug, TAG, "RemovePlugin catch " + ex.getMessage());
                        }
                        handler.startDelete();
                        return;
                    }

                    // When activateNewPlugin returns false, control falls out of the if chain to
                    // the deactivate call below the catch.
                    if (PluginController.getInstance().activateNewPlugin(info)){
                        Logger.log(debug, TAG, "2 set to loading images state");
                        handler.startLoadImages();
                        return;
                    }
                } else {
                    Logger.log(debug, TAG, "else code scan install!!");

                    // A known item's own code takes precedence over the scanned string.
                    if (info.getPluginItem() != null && info.getPluginItem().code != null) {
                        Logger.log(debug, TAG, "check this case! use installation code to install plugin " + info.getPluginItem().code);
                        boolean success = PluginController.getInstance().installPluginFromScannedCode(info, info.getPluginItem().code);
                        if (!success) {
                            handler.deactivate();
                            return;
                        }
                        Logger.log(debug, TAG, "3 set to loading images state");
                        handler.startLoadImages();
                        return;
                    } else {
                        Logger.log(debug, TAG, "use scanned code to install plugin " + info.getScannedCode());
                        boolean success = PluginController.getInstance().installPluginFromScannedCode(info, info.getScannedCode());
                        if (!success) {
                            handler.deactivate();
                            return;
                        }
                        Logger.log(debug, TAG, "3 set to loading images state");
                        handler.startLoadImages();
                        return;
                    }
                }

            } catch (PluginException e) {
                // falls through to deactivation
            }
            // Reached only when activateNewPlugin returned false or a PluginException was thrown,
            // because every successful path has already returned.
            handler.deactivate();

        }
    }

    @Override
    public ActivationState getState() {
        return ActivationState.INPROGRESS;
    }

}
