/*
 * Carries one activation request through the state chain: its type, scanned code, plugin item,
 * calling Activity and a source string. The states read it to choose a branch. The same object is
 * changed as the chain proceeds: the type can be rewritten to PluginShop, the item replaced, and
 * the item's createdTime stamped.
 */
package fi.elratix.plugin.state;

import android.app.Activity;

import fi.elratix.plugin.Logger;
import fi.elratix.plugin.MessageType;
import fi.elratix.plugin.PluginListItem;

public class PluginInstallInfo {
    private MessageType type;
    private String scannedCode;
    private PluginListItem pluginItem;
    private Activity activity;
    private String source;

    private static final String TAG = "PluginInstallInfo";
    private static final boolean DEBUG = false;

    public PluginInstallInfo(MessageType type,  String scannedCode, PluginListItem item, Activity activity, String source) {
        this.type = type;
        this.scannedCode = scannedCode;
        this.pluginItem = item;
        this.activity = activity;
        this.source = source;
    }


    public Activity getActivity() {
        return activity;
    }

    public int getPluginItemId() {
        // Returns -1 when no item is known, for example a scanned code before install. Listeners
        // receive this id in state notifications.
        if (pluginItem == null)
            return -1;
        return pluginItem.itemId;
    }

    public PluginListItem getPluginItem(){
        return pluginItem;
    }

    /**
     * A chain started from a scanned code learns its plugin when the code is installed.
     */
    public void setPluginItem(PluginListItem item){
        pluginItem = item;
    }

    public String getScannedCode() {
        return scannedCode;
    }

    public MessageType getType() {
        return type;
    }


    //existing plugin available
    public boolean isAutomaticActivationFromCodeRange(){
         Logger.log(DEBUG, TAG, "isExistingPluginAutomaticActivationFromCodeRange");
        // Returns true only for an item that is selected and has a code. The request type is not
        // consulted.
        if (pluginItem != null && pluginItem.selected && pluginItem.code != null){
             Logger.log(DEBUG, TAG, "isExistingPluginAutomaticActivationFromCodeRange return true");
            return true;
        }else {
             Logger.log(DEBUG, TAG, "isExistingPluginAutomaticActivationFromCodeRange return false");
            return false;
        }
    }

    public boolean isPluginListInstall(){
         Logger.log(DEBUG, TAG, "isPluginListInstall");
        // Reinstall also counts as a list install, which is why InstallState tests for Reinstall
        // before reaching this check.
        if (type == MessageType.PluginListActivation || type == MessageType.Reinstall){
             Logger.log(DEBUG, TAG, "isPluginListInstall true");
            return true;
        } else {
             Logger.log(DEBUG, TAG, "isPluginListInstall false");
            return false;
        }
    }
    public boolean isPluginShopInstall(){
        if (type == MessageType.PluginShop){
            return true;
        } else {
            return false;
        }
    }
    public boolean isPluginShopOrListActivation(){
        if (type == MessageType.PluginShop || type == MessageType.PluginListActivation){
            return true;
        } else {
            return false;
        }
    }

    public void updateLastActivation() {
        if (pluginItem != null) {
            // Overwrites createdTime with the current time in milliseconds. When there is no item,
            // nothing is recorded.
            pluginItem.createdTime = System.currentTimeMillis();
        }
    }


    public void setTypeToPluginShop() {
       // Once set, the request no longer reads as Reinstall, so InitialState will not send it to
       // ReinstallState again.
       type = MessageType.PluginShop;
    }

}
