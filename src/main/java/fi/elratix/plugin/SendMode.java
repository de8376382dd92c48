/*
 * Three send modes with no data of their own; their ordinals follow declaration order.
 */
package fi.elratix.plugin;

public enum SendMode {

    FirstItem,
    SendCount,
    Block
}
