/*
 * Runnable that carries one progress value, fixed when it is built, logs it, and hands it to the
 * outbox fragment's adapter as the sending item's progress.
 */
package fi.elratix.plugin.view.TaskFragments;

import fi.elratix.plugin.Logger;

class SendProgressUpdater implements Runnable {

	final OutboxFragment fragment;
	final int progress;

	SendProgressUpdater(final OutboxFragment fragment, final int progress) {
		this.fragment = fragment;
		this.progress = progress;
	}

	public void run() {
		Logger.log(false, "OutboxFragment", "adapter.currentSendItemProgressBar.setProgress " + progress);
		fragment.outboxAdapter.setSendingItemProgress(progress);
	}
	
}
