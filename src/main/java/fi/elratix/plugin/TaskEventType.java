/*
 * Holds the same five constants, in the same order, as TaskEventKind.
 */
package fi.elratix.plugin;

enum TaskEventType {
    None,
    Task,
    MenuEvent,
    MenuItemEvent,
    MenuItem
}
