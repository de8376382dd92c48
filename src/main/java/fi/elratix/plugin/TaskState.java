/*
 * Progress of a task; PluginListItem starts at NotStarted.
 */
package fi.elratix.plugin;

public enum TaskState {
	NotStarted,
	Started,
	Finished
}
