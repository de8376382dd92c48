package fi.elratix.upcode;

import fi.elratix.plugin.Logger;

class MainActivityStartTask implements Runnable {
    final mainActivity activity;

    MainActivityStartTask(final mainActivity act) {
        activity = act;
    }

    @Override
    public void run() {
        Logger.log(false, "mainActivity", "run");
        // The flag is cleared before the branches run, so that scheduleStart can set it again.
        // Until the splash is loaded, this task keeps rescheduling itself every SPLASH_DELAY.
        activity.delayStarted = false;
        if (activity.loaded && !activity.hasPendingData) {
            activity.shiftToCameraView(activity.pluginToStart);
        }  else if (activity.loaded && activity.hasPendingData) {
            activity.handlePendingData(activity.pendingData);
        } else {
            activity.scheduleStart(mainActivity.SPLASH_DELAY);
        }
    }
}
