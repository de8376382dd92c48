/*
 * Runnable that tells the outbox fragment's adapter that its data changed, so the list redraws.
 */
package fi.elratix.plugin.view.TaskFragments;

class AdapterRefresher implements Runnable {

	final OutboxFragment fragment;
	
	AdapterRefresher(final OutboxFragment fragment) { this.fragment = fragment; }
	
	public void run() { fragment.outboxAdapter.notifyDataSetChanged(); }
	
}
