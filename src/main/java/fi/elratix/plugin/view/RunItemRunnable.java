/*
 * Runnable that, when the run item carries an item, reports it to the menu activity's
 * onActivityResult with code101 and that item's task type code; otherwise it only writes a debug
 * log line.
 */
package fi.elratix.plugin.view;

import fi.elratix.plugin.Logger;
import fi.elratix.plugin.RunItem;
import fi.elratix.plugin.StatusCodes;

class RunItemRunnable implements Runnable {
     final MenuActivity activity;
     final RunItem task;
     final boolean uiTask;

     RunItemRunnable(MenuActivity activity, RunItem task, final boolean uiTask) {
          this.activity = activity;
          this.task = task;
          this.uiTask = uiTask;
     }
     @Override
     public void run() {
          // The uiTask flag appears only in the log message; it never changes which branch runs.
          if (task.item != null) {
               Logger.debug(false, "MenuActivity", "runRunItem OBJECT IS NULL, uiTask: " + uiTask);
               activity.onActivityResult(StatusCodes.code101, task.item.getTaskType2().getCode(), null);
          } else {
               Logger.debug(false, "MenuActivity", "runItem.task == null ( no object, no task???)");
          }
     }
}
