/*
 * Switches to the first tab when a TabHost exists, then refreshes the list in either case.
 */
package fi.elratix.plugin.view;

import android.widget.TabHost;

class SelectionTabResetRunnable implements Runnable {
    final SelectionActivity activity;

    SelectionTabResetRunnable(SelectionActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run() {
        TabHost tabHost = activity.tabHost;
        if (tabHost != null)
            tabHost.setCurrentTab(0);

        activity.refreshList();
    }
}
