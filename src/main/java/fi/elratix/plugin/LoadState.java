/*
 * Lists three load stages: not started, started and finished.
 */
package fi.elratix.plugin;

public enum LoadState {     
	NotStarted,
	Started,
	Finished
}
