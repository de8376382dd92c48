/*
 * Runnable that shows a long toast saying install works only in online mode, using the selection
 * activity's activity field as context.
 */
package fi.elratix.plugin.view;

import android.widget.Toast;

class InstallOnlineToast implements Runnable {
     final SelectionActivity activity;
     InstallOnlineToast(SelectionActivity activity) {
          this.activity = activity;
     }
     @Override
     public void run() {
          Toast.makeText(activity.activity, "Install only available in online mode", Toast.LENGTH_LONG).show();
     }
}
