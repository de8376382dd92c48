package fi.elratix.plugin;

/**
 * Runnable that lets the screen of the target handler's activity turn off again.
 */
class HideRunnable implements Runnable {

	final TaskResultHandler target;
	
	HideRunnable(TaskResultHandler target) {
		this.target = target;
	}

	@Override
	public void run() {
		target.activity.setKeepScreenOn(false);
	}
}
