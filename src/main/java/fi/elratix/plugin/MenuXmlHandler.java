/*
 * Builds plugin menus from a SAX parse and stores each finished one in the given PluginItem. Only
 * elements inside a Plugin element count: a Menu element opens a PluginMenu, and Menuitem, Event
 * and Task elements inside it fill that menu. The menu's end tag hands it to replaceMenu. Menu
 * item ids are pushed onto parentIds as items open and popped as they close, so an Event can
 * attach to the innermost open item. Objects created in startElement are linked in endElement, so
 * the result depends on the document's nesting order.
 */
package fi.elratix.plugin;

import android.content.Context;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class MenuXmlHandler extends DefaultHandler implements ErrorHandler {
    private static final String TAG = "PluginMenuXmlHandler";
    private static final boolean DEBUG = false;

    private Context context;
    /**
     * Holds the character data since the last start tag; here it is only used in the endElement
     * log line.
     */
    private StringBuffer textBuffer = new StringBuffer();

    /**
     * Section state: None until a Menu start tag, and back to None when that Menu ends. A Menu
     * start tag inside an open Menu is ignored.
     */
    ConfigSection currentState = ConfigSection.None;
    MenuType menuType = MenuType.None;
    private PluginMenu currentMenu;
    private PluginMenuItem currentMenuItem;
    private PluginEvent currentEvent;
    private PluginTask currentTask;

    /**
     * Set by a Plugin start tag and cleared by its end tag; every other element outside a Plugin
     * is skipped.
     */
    private boolean insidePlugin = false;
    PluginItem menuBuilder = null;

    /**
     * Replaced by each Menu's style attribute, which is null when the attribute is absent.
     */
    String menuStyle = "Listview";

    boolean menuOpen = false;
    int lastMenuId = -1;
    public String startElementName = "";
    public String endElementName = "";

    /**
     * Stack of the menuitemid values of the open Menuitem elements, held as boxed Long values; the
     * last entry is the innermost item.
     */
    ArrayList parentIds = new ArrayList();

    public MenuXmlHandler(Context context, PluginItem menuBuilder) {
        this.context = context;
        this.menuBuilder = menuBuilder;
        this.menuBuilder.clearMenus(); // Clear all menus.
    }

    /**
     * Returns -1 for text that is not a whole number, including a missing attribute, because
     * parseInt throws NumberFormatException for null. For example "12" gives 12 and "abc" gives
     * -1.
     */
    public int parseIntOrDefault(String str) {
        try {
            return Integer.parseInt(str);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Same rule for long values, so a missing menuitemid, eventid, parent or taskid becomes -1L.
     */
    public long parseLongOrDefault(String str) {
        try {
            return Long.parseLong(str);
        } catch (NumberFormatException e) {
            return -1L;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        this.textBuffer.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        Logger.log(DEBUG, "PluginMenuXmlHandler", "endElement " + localName + " " + this.textBuffer.toString());
        this.endElementName = localName;

        // Leaving the Plugin is checked first, so the Plugin end tag itself does no menu work.
        if (localName.equals("Plugin")) {
            this.insidePlugin = false;
        }

        if (this.insidePlugin) {
            if (this.currentState == ConfigSection.Menu) {
                // The finished menu goes to the PluginItem and the current menu and item are
                // dropped. Menuitem, Event and Task tags that follow outside a new Menu are
                // ignored by startElement.
                if (localName.equals("Menu")) {
                    Logger.log(DEBUG, "PluginMenuXmlHandler", "Now adding menu with " + this.currentMenu.getMenuItems().size() + " items");
                    this.menuBuilder.replaceMenu(this.currentMenu);
                    this.currentMenu = null;
                    this.currentMenuItem = null;
                    this.currentState = ConfigSection.None;
                } else if (localName.equals("Task")) {
                }

                if (localName.equals("Event")) {
                    // An Event inside an open Menuitem attaches to the item whose id is on top of
                    // the stack; with no open item it becomes the menu's own event. For <Menuitem
                    // menuitemid="3"><Menuitem menuitemid="5"/><Event/></Menuitem>, item 5 has
                    // already been popped, so the event goes to item 3.
                    if (this.currentMenuItem != null && parentIds.size() != 0) {
                        this.currentMenu.setEventForItem((Long) parentIds.get(parentIds.size() - 1), this.currentEvent);
                    } else {
                        this.currentMenu.setMenuEvent(this.currentEvent, false);
                    }
                }

                if (localName.equals("Menuitem")) {
                    // Pops the id pushed by the matching start tag, so Menuitem start and end tags
                    // must pair inside the Menu for the stack to stay in step.
                    parentIds.remove(parentIds.size() - 1);
                }
            }

        }
    }

    /**
     * Parse problems are only passed to Logger.log and nothing is thrown. This replaces
     * DefaultHandler's fatalError, which would rethrow.
     */
    @Override
    public void error(SAXParseException exception) throws SAXException {
        Logger.log(DEBUG, "PluginMenuXmlHandler", "SAXParseException error " + exception.getMessage());
    }

    @Override
    public void fatalError(SAXParseException exception) throws SAXException {
        Logger.log(DEBUG, "PluginMenuXmlHandler", "SAXParseException Fatalerror " + exception.getMessage());
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Clearing here means the buffer only holds text that follows the most recent start tag.
        this.textBuffer.setLength(0);
        this.startElementName = localName;
        String attributeText = "";
        int attLength = attributes.getLength();

        for (int i = 0; i < attLength; ++i) {
            attributeText = attributeText + attributes.getLocalName(i) + ":" + attributes.getValue(i) + " ";
        }

        Logger.log(DEBUG, "PluginMenuXmlHandler", "startElement " + localName + " " + attributeText);
        if (this.insidePlugin) {
            if (this.currentState == ConfigSection.Menu) {
                // Ids are parsed with the -1 fallback, so a missing menuitemid creates an item
                // with id -1 and also pushes -1 onto the stack.
                if (localName.equals("Menuitem")) {
                    String sParent = attributes.getValue("parent");
                    currentMenuItem = new PluginMenuItem(context, attributes.getValue("icon"),
                            parseLongOrDefault(attributes.getValue("menuitemid")), // Menu item id
                            attributes.getValue("menuitemtxt"), // Text
                            parseLongOrDefault(attributes.getValue("parent")), // Parent Id
                            attributes.getValue("font"), // Font name
                            parseLongOrDefault(sParent),
                            attributes.getValue("onlineicon"),
                            attributes.getValue("type"),
                            attributes.getValue("backgroundcolor"),
                            attributes.getValue("online"),
                            attributes.getValue("style"),
                            attributes.getValue("condition"),
                            attributes.getValue("parameters")
                    );
                    this.currentMenu.addMenuItem(currentMenuItem);
                    parentIds.add(parseLongOrDefault(attributes.getValue("menuitemid")));
                } else if (localName.equals("Event")) {
                    // The new event replaces any earlier one. It is only stored on the menu or on
                    // an item when its end tag arrives.
                    currentEvent = new PluginEvent(parseLongOrDefault(attributes.getValue("eventid")),
                            attributes.getValue("eventname"), // Name
                            attributes.getValue("helptext"), // Helptext
                            parseLongOrDefault(attributes.getValue("parent")), // Parent
                            parseLongOrDefault(attributes.getValue("parent")));
                } else if (localName.equals("Task")) {
                    currentTask = new PluginTask(context,
                            Long.valueOf(parseLongOrDefault(attributes.getValue("taskid"))),
                            attributes.getValue("name"), // Name
                            attributes.getValue("action"), // Action
                            attributes.getValue("required"), // Required
                            attributes.getValue("canceltext"), // CancelText
                            attributes.getValue("input"), // Input
                            attributes.getValue("output"), // Output
                            attributes.getValue("outbox"), // Outbox
                            attributes.getValue("webservice"), // WebService
                            attributes.getValue("font"), // Font
                            attributes.getValue("confirmation"),
                            attributes.getValue("confirmationtxt"),
                            attributes.getValue("parameters"),
                            attributes.getValue("displaymode"),
                            attributes.getValue("buttontext"));
                    // Tasks must follow an Event. Each is added to the most recent Event, even one
                    // whose end tag has passed, and currentEvent is null before the first Event.
                    currentEvent.addTask(currentTask);
                }
            } else if (this.currentState == ConfigSection.None) {
                // Only a Menu start tag leaves the None state, and its attributes, given as
                // strings, go straight to PluginMenu.
                if (localName.equals("Menu")) {
                    this.currentState = ConfigSection.Menu;
                    this.menuStyle = attributes.getValue("style");
                    this.currentMenu = new PluginMenu(
                            attributes.getValue("menuid"),
                            attributes.getValue("name"),
                            attributes.getValue("type"),
                            this.menuStyle, null, null,
                            attributes.getValue("columns"),
                            attributes.getValue("columnheight"),
                            attributes.getValue("closeAction"));
                }
            }
        } else if (localName.equals("Plugin")) {
            this.insidePlugin = true;
        }

    }

    @Override
    public void warning(SAXParseException exception) throws SAXException {
        Logger.log(DEBUG, "PluginMenuXmlHandler", "SAXParseException Warning " + exception.getMessage());
    }
}
