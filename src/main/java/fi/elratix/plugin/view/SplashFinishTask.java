/*
 * Ends the splash screen when its Timer fires. The activity's timer is cancelled and cleared so it
 * cannot fire again, then RESULT_OK is set with an empty Intent and the activity finishes.
 */
package fi.elratix.plugin.view;

import android.app.Activity;
import android.content.Intent;

import fi.elratix.plugin.Logger;

class SplashFinishTask extends java.util.TimerTask
{
    final PluginSplashScreenViewActivity activity;

    SplashFinishTask(PluginSplashScreenViewActivity activity)
    {
        this.activity = activity;
    }

    public void run() {
        Logger.log(false, "PluginSplashScreenViewActivity", "Timer run");
        if (activity.timer != null) {
            activity.timer.cancel();
            activity.timer = null;
        }
        Intent resultIntent = new Intent();
        Logger.log(false, "PluginSplashScreenViewActivity", "Next set result");

            activity.setResult(Activity.RESULT_OK, resultIntent);
            activity.finish();

    }
}
