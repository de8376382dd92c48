/*
 * Runnable that notifies the outbox fragment's adapter that its data changed, so the list redraws.
 */
package fi.elratix.plugin.view.TaskFragments;

class ListRefresher implements Runnable {

	final OutboxFragment fragment;
	
	ListRefresher(final OutboxFragment fragment) { this.fragment = fragment; }
	
	public void run() { fragment.outboxAdapter.notifyDataSetChanged(); }
	
}
