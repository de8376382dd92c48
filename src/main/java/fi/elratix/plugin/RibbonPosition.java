/*
 * Two places a ribbon can sit: Top or Bottom.
 */
package fi.elratix.plugin;

public enum RibbonPosition {
    Top,
    Bottom
}
