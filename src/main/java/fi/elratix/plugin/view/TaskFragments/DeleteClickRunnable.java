/*
 * Runnable bound to one outbox item that marks the item deleted through the fragment's plugin
 * manager, then asks for an outbox refresh.
 */
package fi.elratix.plugin.view.TaskFragments;

import fi.elratix.plugin.OutboxItem;
import fi.elratix.plugin.OutboxStatus;

class DeleteClickRunnable implements Runnable {

	final OutboxFragment fragment;
	final OutboxItem item;

	DeleteClickRunnable(final OutboxFragment fragment, final OutboxItem item) {
		this.fragment = fragment;
		this.item = item;
	}

	public void run() {
		// The status is changed first, so the refresh that follows reloads the outbox with the
		// deletion.
		fragment.pluginManager.updateItemStatus(item, OutboxStatus.deleted, "Outbox fragment DeleteButton"); 
		fragment.pluginManager.refreshOutbox("PluginOutboxItem clicked delete");
	}

}
