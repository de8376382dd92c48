package fi.elratix.plugin;

/**
 * Runnable that hides the progress indicator on the target handler's activity.
 */
class HideRunnable implements Runnable {

	final TaskResultHandler target;
	
	HideRunnable(TaskResultHandler target) {
		this.target = target;
	}

	@Override
	public void run() {
		target.activity.setProgressVisible(false);
	}
}
