/*
 * Turns messages posted to this handler into calls on an EventHandler. Task-completion codes call
 * runNextTask, either normally or in cancel mode. RUN and STOP lock and unlock the UI, and the two
 * progress codes show or hide progress through setProgressVisible. The EventHandler is held only
 * weakly, so a pending message never keeps it alive; once it has been collected, every message is
 * dropped. Codes that match no branch are ignored.
 */
package fi.elratix.plugin;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

class EventRunHandler extends Handler {

    private final static String TAG = "EventRunHandler";
    private final static boolean DEBUG = false;
    /**
     * Read once per message; a cleared reference makes handleMessage return before any branch is
     * tested.
     */
    WeakReference runner;

    EventRunHandler(EventHandler runner) {
        this.runner = new WeakReference(runner);
    }

    @Override
    public void handleMessage(Message msg) {
        EventHandler run = (EventHandler) runner.get();
        if (run == null) {
            return;
        }

        if (msg.what == PluginMessageCode.OK.getCode()) {
            Logger.log(DEBUG, TAG, "handleMessage - run next task");
            run.runNextTask(RunNextTaskMode.NormalNext, "handleMessage - run next task");
        } else if (msg.what == PluginMessageCode.RUN.getCode()) {
            Logger.log(DEBUG, TAG, "EventRunHandlerError.RUN");
            run.lockUi();
        } else if (msg.what == PluginMessageCode.STOP.getCode()) {
            Logger.log(DEBUG, TAG, "EventRunHandlerError.STOP");
            run.unlockUi();
        } else if (msg.what == PluginMessageCode.CANCELEVENT.getCode()) {
            Logger.logWithLevel(DEBUG, TAG, "handleMessage - run next task - error in task ", Log.ERROR);
            // Differs from CONTINUEWITHERROR only in passing CancelEvent rather than NormalNext;
            // both log at error level.
            run.runNextTask(RunNextTaskMode.CancelEvent, "handleMessage - cancel event - error in task ");
        } else if (msg.what ==PluginMessageCode.CONTINUEWITHERROR.getCode()) {
            Logger.logWithLevel(DEBUG, TAG, "handleMessage - run next task - error in task ", Log.ERROR);
            run.runNextTask(RunNextTaskMode.NormalNext, "handleMessage - run next task - error in task ");
        } else if (msg.what == 1001 || msg.what == 1000) {
            // msg.obj is cast before the call whether or not DEBUG is set, so for codes 1000 and
            // 1001 it must be a ResponseItem or null, or a ClassCastException is thrown.
            Logger.logObject(DEBUG, TAG, "msg.what 1000, ResponseItem", (ResponseItem) msg.obj);
        } else if (msg.what == PluginMessageCode.HIDETOPPROGRESS.getCode()) {
            Logger.log(DEBUG, TAG, "EventRunHandlerError.HIDETOPPROGRESS");
            run.setProgressVisible(false);

        } else if (msg.what == PluginMessageCode.SHOWTOPPROGRESS.getCode()) {
            Logger.log(DEBUG, TAG, "EventRunHandlerError.SHOWTOPPROGRESS");
            run.setProgressVisible(true);

        }
    }
}
