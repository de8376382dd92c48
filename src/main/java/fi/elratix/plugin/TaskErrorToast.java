/*
 * Runnable that logs a task's exception message with the task id and shows a long toast
 * "Errorcode: <id>" on the owner's menuActivity; Toast.makeText needs a Looper thread, so this is
 * run on the UI thread.
 */
package fi.elratix.plugin;

import android.widget.Toast;

class TaskErrorToast implements Runnable {
    final EventHandler owner;
    final PluginTask task;
    final Exception exception;

    TaskErrorToast(EventHandler eventHandler, PluginTask task, Exception e) {
        owner = eventHandler;
        this.task = task;
        exception = e;
    }

    @Override
    public void run() {
        Logger.log(false, "EventHandler", "catch running task " + task.getId() + ". Exception:  " + exception.getMessage(), 6);
        Toast.makeText(owner.menuActivity, "Errorcode: " + task.getId(), Toast.LENGTH_LONG).show();
    }
}
