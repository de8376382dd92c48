/*
 * Two connection states: Online and Offline.
 */
package fi.elratix.plugin;

public enum ConnectionState {
	Online,
	Offline
}
