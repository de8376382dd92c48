/*
 * Wraps the outbox adapter's notifyDataSetChanged call so it can be posted to the UI thread.
 */
package fi.elratix.plugin.view.TaskFragments;

class ListRefreshRunnable implements Runnable
{
    final PluginOutboxAdapter adapter;

    ListRefreshRunnable(PluginOutboxAdapter adapter) {
        this.adapter = adapter;
    }

    public void run()
    {
        adapter.notifyDataSetChanged();
    }
}
