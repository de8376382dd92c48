/*
 * Runs updateShopList on the SelectionActivity's activity field when executed.
 */
package fi.elratix.plugin.view;

class SelectionLoadRunnable implements Runnable {
    final SelectionActivity activity;

    SelectionLoadRunnable(SelectionActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.activity.updateShopList();
    }
}
