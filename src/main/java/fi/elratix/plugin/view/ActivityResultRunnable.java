/*
 * Runnable that reports a finished run item back to the menu activity by calling its
 * onActivityResult with code101, the item's task type code and no data Intent.
 */
package fi.elratix.plugin.view;

import fi.elratix.plugin.RunItem;
import fi.elratix.plugin.StatusCodes;

class ActivityResultRunnable implements Runnable {
     final MenuActivity activity;
     final RunItem task;

     ActivityResultRunnable(MenuActivity activity, RunItem task) {
          this.activity = activity;
          this.task = task;
     }
     @Override
     public void run() {
          activity.onActivityResult(StatusCodes.code101, task.item.getTaskType2().getCode(), null);
     }
}
