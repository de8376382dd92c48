/*
 * Wraps one message in a Runnable that, when run, shows it as a long toast on the given activity's
 * base context, so the toast can be posted to run later.
 */
package fi.elratix.plugin;

import android.app.Activity;
import android.widget.Toast;

class ControllerToastRunnable implements Runnable {
        final String mText;
        final Activity act;
        final PluginController owner;

        ControllerToastRunnable(PluginController owner, Activity activity, String text) {
            mText = text;
            act = activity;
            this.owner = owner;
        }
        
         @Override
         public void run(){
            Toast.makeText(act.getBaseContext(), mText, Toast.LENGTH_LONG).show();
        }
    }
