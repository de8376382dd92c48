package fi.elratix.plugin;

/**
 * Posted to keep the screen of the owner's activity on.
 */
class EnableDataRunnable implements Runnable {

		final TaskResultHandler owner;
		
		EnableDataRunnable(TaskResultHandler owner) {
			this.owner = owner;
		}

		@Override
		public void run() {
			owner.activity.setKeepScreenOn(true);			
		}
	}
