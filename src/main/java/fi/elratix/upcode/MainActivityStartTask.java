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
        // Until splashReady is true, this task keeps rescheduling itself every startDelay.
        activity.startScheduled = false;
        if (activity.splashReady && !activity.hasPendingData) {
            activity.startMain();
        }  else if (activity.splashReady && activity.hasPendingData) {
            activity.handlePendingData(activity.pendingData);
        } else {
            activity.scheduleStart(mainActivity.startDelay);
        }
    }
}
