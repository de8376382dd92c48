package fi.elratix.upcode;

/**
 * Callback with a single action to run.
 */
public interface ActionCallback {
	/**
	 * Takes no arguments and returns nothing; implementations carry any state they need.
	 */
	public void execute();
}
