/*
 * Opens DebugActivity on a long press, building the Intent from the starter's activity field, and
 * returns false, so the press is not reported as consumed.
 */
package fi.elratix.plugin.view;

import android.content.Intent;
import android.view.View;

class PluginStarterLongClickListener implements  View.OnLongClickListener {
    final PluginStarterActivity activity;

    PluginStarterLongClickListener(PluginStarterActivity activity)
    {
        this.activity = activity;
    }

    public boolean onLongClick(View v) {
        Intent intent = new Intent(activity.activity, DebugActivity.class);
        activity.startActivity(intent);
        return false;
    }
}
