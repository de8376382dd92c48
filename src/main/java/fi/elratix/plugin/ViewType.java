/*
 * Three view kinds: list, grid and web view.
 */
package fi.elratix.plugin;

public enum ViewType {
    ListView,
    GridView,
    WebView
}
