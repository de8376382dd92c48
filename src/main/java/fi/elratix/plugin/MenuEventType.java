/*
 * Two kinds of menu entry: MenuItem or Event.
 */
package fi.elratix.plugin;

public enum MenuEventType {
	MenuItem,
	Event
}
