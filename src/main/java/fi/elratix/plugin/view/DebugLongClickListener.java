/*
 * Long-click listener that starts DebugActivity from the menu activity, using its activity field
 * as the Intent context; it returns false, so the long click is not reported as consumed.
 */
package fi.elratix.plugin.view;

import android.content.Intent;
import android.view.View;

class DebugLongClickListener implements View.OnLongClickListener {
    final MenuActivity activity;

    DebugLongClickListener(MenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View view) {
        Intent intent = new Intent(activity.activity, DebugActivity.class);
        activity.startActivity(intent);
        return false;
    }
}
