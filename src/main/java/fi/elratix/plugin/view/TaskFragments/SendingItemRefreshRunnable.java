/*
 * Posted to the UI thread after the sending item changes, so outbox rows redraw their highlight.
 */
package fi.elratix.plugin.view.TaskFragments;

class SendingItemRefreshRunnable implements Runnable
{
    final PluginOutboxAdapter adapter;

    SendingItemRefreshRunnable(PluginOutboxAdapter adapter) {
        this.adapter = adapter;
    }

    public void run()
    {
        adapter.notifyDataSetChanged();
    }
}
