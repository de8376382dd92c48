/*
 * Menu kinds; MenuXmlHandler starts its menuType field at None.
 */
package fi.elratix.plugin;

public enum MenuType {
    None,
    Mainmenu,
    Scanmenu,
    Privatemenu,
    ExtDataScanmenu
}
