/*
 * Callbacks OutboxManager calls on each registered listener when outbox items, counts, send state
 * or progress change.
 */
package fi.elratix.plugin;

public interface OutboxListener {
    public void onItemAdded(OutboxItem item);

    public void onCountChanged(int pendingCount);

    public void onSendStatusChanged(int state);

    public void onItemUpdated(long id);

    public void onSendProgress(int progress);

    public void onOutboxChanged();
}
