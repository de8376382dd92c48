package fi.elratix.plugin;

/**
 * Posted to re-enable data on the owner's activity.
 */
class EnableDataRunnable implements Runnable {

		final TaskResultHandler owner;
		
		EnableDataRunnable(TaskResultHandler owner) {
			this.owner = owner;
		}

		@Override
		public void run() {
			owner.activity.enableData(true);			
		}
	}
