/*
 * Runnable bound to one outbox item that marks the item ignored through the plugin manager, then
 * asks for an outbox refresh.
 */
package fi.elratix.plugin.view.TaskFragments;

import fi.elratix.plugin.OutboxItem;
import fi.elratix.plugin.OutboxStatus;

class IgnoreClickRunnable implements Runnable {

	final OutboxFragment fragment;
	final OutboxItem item;

	IgnoreClickRunnable(final OutboxFragment fragment, final OutboxItem item) {
		this.fragment = fragment;
		this.item = item;
	}

	public void run() {
		// Only the in-memory object loses its user id; the status update below finds the item by
		// its timestamp, not by this object.
		item.userId = "";
		fragment.pluginManager.updateItemStatusByTimestamp(item.timestamp, OutboxStatus.ignored, "Outbox fragment IgnoreButton");
		fragment.pluginManager.refreshOutbox("PluginOutboxItem clicked ignore");
	}
	
}
