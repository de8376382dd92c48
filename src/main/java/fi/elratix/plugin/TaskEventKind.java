/*
 * Five constants: None, then task, menu event, menu item event and menu item.
 */
package fi.elratix.plugin;

enum TaskEventKind {
    None,
    Task,
    MenuEvent,
    MenuItemEvent,
    MenuItem
}
