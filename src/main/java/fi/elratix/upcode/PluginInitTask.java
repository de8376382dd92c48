/*
 * Prepares AppUtils, looks up the three splash TextViews and initializes plugins, then posts a
 * SplashInfoUpdater to the UI thread to fill those views.
 */
package fi.elratix.upcode;

import android.app.Activity;
import android.widget.TextView;

import fi.elratix.plugin.Logger;

class PluginInitTask implements Runnable {
    final mainActivity owner;
    final Activity activity;

    PluginInitTask(final mainActivity  owner,
                   final Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public void run() {
        Logger.log(false, "mainActivity", "run2");

        AppUtils.prepare(activity);
        final TextView appNameView = (TextView) activity.findViewById(R.id.textView_splash_upcode);
        final TextView versionView = (TextView) activity.findViewById(R.id.textView_splash_plugin);
        final TextView userTypeView = (TextView) activity.findViewById(R.id.textView_splash_additional);

        // pluginsInitialized becomes true only when initializePlugins returns normally; on failure
        // the message is logged at priority 6 and the updater is still posted.
        try {
            owner.appUtils.initializePlugins(activity, activity);
            owner.pluginsInitialized = true;
        } catch (Exception e) {
            Logger.logWithPriority(false, "mainActivity", "initializePlugins catch " + e.getMessage(), 6);
        }
        owner.runOnUiThread(new SplashInfoUpdater(this, appNameView, versionView, userTypeView));
    }
}
