/*
 * Opens the UI for the active plugin. When the plugin is already initialized and takes the
 * requested menu, it starts MenuActivity; otherwise it starts PluginStarterActivity. Either way it
 * passes the menu type and any extras, and any exception is caught and logged.
 */
package fi.elratix.plugin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import fi.elratix.plugin.view.MenuActivity;
import fi.elratix.plugin.view.PluginStarterActivity;

public class PluginLauncher {

    private static final String TAG = "PluginStarter";

    private static final boolean DEBUG = false;

    public static void start(Context context, MenuType type, Bundle extras) {

        try {

            if (PluginController.getInstance().hasActivePlugin()) {

                PluginItem activePlugin = PluginController.getInstance().getActivePlugin();

                // Extras are stored on the plugin and also copied into the intent, so both the
                // plugin and the started activity see them.
                if (extras != null) {

                    activePlugin.setExtras(extras);
                }

                boolean initialized = false;
                boolean menuSet = false;

                // setMenu is tried only on an initialized plugin, so an uninitialized one always
                // goes to PluginStarterActivity.
                if (activePlugin.isInitialized()) {

                    Logger.debug(DEBUG, TAG, "start- plugin is initialized, try to set menu");

                    menuSet = activePlugin.setMenu(type, "Start");
                    initialized = true;
                }

                // update runs in both branches, after the menu attempt and before the activity is
                // chosen.
                activePlugin.update();

                Intent intent;
                if (initialized && menuSet) {

                    Logger.debug(DEBUG, TAG, "start- plugin is initialized and menu is set");
                    Logger.debug(DEBUG, TAG, "start MenuActivity");

                    intent = new Intent(context, MenuActivity.class);

                    if (extras != null) {

                        intent.putExtras(extras);
                    }

                    // The menu type travels as its ordinal, so the receiving activity must map it
                    // back by MenuType declaration order.
                    intent.putExtra("PluginMenuType", type.ordinal());

                } else {

                    Logger.debug(DEBUG, TAG, "start PluginStarterActivity");

                    intent = new Intent(context, PluginStarterActivity.class);

                    String debugInfo = "PluginSelection because ActivateReady Mainmenu";

                    intent.putExtra("debug", debugInfo);
                    intent.putExtra("PluginMenuType", type.ordinal());

                    if (extras != null) {

                        intent.putExtras(extras);
                    }
                }

                context.startActivity(intent);

            } else {

                // With no active plugin no activity is started.
                Logger.log(DEBUG, TAG, "start but no activePlugin ", Log.ERROR);
            }

        } catch (Exception e) {

            Logger.log(DEBUG, TAG, "start catch " + e.getMessage(), Log.ERROR);
        }
    }

}
