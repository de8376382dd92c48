/*
 * Holds one plugin menu entry, whose constructor parses colours, icon, visibility, type, options
 * and sub-view style from raw strings; bad values fall back to the field defaults. Each item owns
 * a MenuLevel of child items, so items form a tree that logTree walks. The first event passed to
 * setEvent is kept as the default that reset and resetEvent restore. Items sort by id with ids -1
 * and -2 last, and two items are equal only when both id and position match.
 */
package fi.elratix.plugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import java.util.ArrayList;

import fi.elratix.upcode.AppUtils;

public class PluginMenuItem implements Comparable {

    private static final String LOG_TAG = "MenuItem";
    private static final boolean DEBUG = false;

    /**
     * Boxed, so equals compares it with compareTo, while compareItems unboxes it for its == and <
     * tests.
     */
    private Long itemId;
    public long position;
    public long index;
    /**
     * setSubItems replaces this whole object, which drops the level id and view style the
     * constructor set on it.
     */
    private MenuLevel subItems = new MenuLevel();
    private PluginEvent event = null;
    /**
     * Set only by the first setEvent call and not changed after that; it is what resetEvent
     * restores.
     */
    private PluginEvent defaultEvent = null;

    /**
     * Parsed from the constructor's size string; readAttribute, readAttributeOr, readAttributeAlt
     * and writeAttribute all read from it.
     */
    private ColorRules styles = new ColorRules();

    public boolean showOnlineStatus = false;
    private boolean onlineContentParsed = false;
    public int normalColor = Color.GRAY;
    public int highlightColor = Color.GRAY;
    public int backgroundColor = Color.BLACK;
    public boolean visible = false;
    
    public boolean fetched = false;
    public boolean highlighted = false;
    public boolean checked = false;

    public Bitmap bitmap = null;
    public int iconResId = -1;

    public UiElementType itemType;
    private String title = "";

    /**
     * Holds the PluginVariable name/value pairs parsed from the options string.
     */
    ArrayList options = new ArrayList();

    LanguageText name = new LanguageText();

    public PluginMenuItem(Context context, String iconList, long itemId, String itemText, long pos, String size, long index, String show, String type, String color, String visited, String view, String text, String optionsString) {
        Logger.debug(DEBUG, LOG_TAG, "new menuitem " + itemId + " " + itemText);

        this.itemId = itemId;
        this.position = pos;
        this.index = index;
        subItems.setMenuLevel(itemId);
        styles.parse(size);
        name = new LanguageText();
        name.setText(itemText);

        // "normal;highlight" or a single color for both
        if (color != null && color.length() > 0) {
            try {
                int c1, c2;
                // With "#FF0000;#00FF00" the normal colour becomes red and the highlight green.
                // normalColor is assigned before the second part is parsed, so "#FF0000;" (split
                // drops the empty tail and index 1 throws) or a bad second colour leaves the
                // normal colour set and the highlight at its gray default.
                if (color.contains(";")) {
                    c1 = Color.parseColor(color.split(";")[0]);
                    normalColor = c1;
                    c2 = Color.parseColor(color.split(";")[1]);
                } else {
                    c1 = Color.parseColor(color);
                    normalColor = c1;
                    c2 = c1;
                }
                highlightColor = c2;
            } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
            }

        }

        if (iconList != null && iconList.length() > 0) {
            String[] tokens = AppUtils.PAIR_SPLITTER.split(iconList);
            // One token is a drawable name, two add a background colour, and three add a
            // highlighted flag; any other count leaves icon, background and highlighted at their
            // defaults.
            if (tokens.length == 2) {

                // load icon
                try {
                    // getIdentifier looks the name up as a drawable in the fi.elratix.upcode
                    // package and returns 0 when no such resource exists; -1 is stored only when
                    // it throws.
                    iconResId = context.getResources().getIdentifier(tokens[0], "drawable", "fi.elratix.upcode");
                } catch (Exception e) {
                    iconResId = -1;
                }

                // load background color
                try {
                    backgroundColor = Color.parseColor(tokens[1]);
                } catch (IllegalArgumentException e) {
                }

            } else if (tokens.length == 1) {
                // only the picture..
                try {
                    iconResId = context.getResources().getIdentifier(iconList, "drawable", "fi.elratix.upcode");
                } catch (Exception e) {
                    iconResId = -1;
                }
            } else if (tokens.length == 3) {

                try {
                    // An empty first token means no icon, but the background and highlight tokens
                    // are still read.
                    if (tokens[0].length() > 0) {
                        iconResId = context.getResources().getIdentifier(tokens[0], "drawable", "fi.elratix.upcode");
                    } else {
                        iconResId = -1;
                    }
                } catch (Exception e) {
                    iconResId = -1;
                }

                try {
                    if (tokens[1].length() > 0) {
                        backgroundColor = Color.parseColor(tokens[1]);
                    }
                } catch (IllegalArgumentException e) {
                }

                try {
                    // Only the text "true", in any case, sets highlighted; anything else,
                    // including an empty token, clears it.
                    if (tokens[2].length() > 0 && tokens[2].equalsIgnoreCase("true")) {
                        highlighted = true;
                    } else {
                        highlighted = false;
                    }
                } catch (IllegalArgumentException e) {
                }

            }
        }

        // visible stays false unless show is "true" in any case.
        if (show != null && show.equalsIgnoreCase("true")) {
            visible = true;
        }

        // A missing or empty type defaults to Button, while an unrecognised one is logged as an
        // error and becomes None.
        if (type != null && type.length() > 0) {
            if (type.equalsIgnoreCase("Button")) {
                itemType = UiElementType.Button;
            } else if (type.equalsIgnoreCase("Button1")) {
                itemType = UiElementType.Button1;
            } else if (type.equalsIgnoreCase("Button2")) {
                itemType = UiElementType.Button2;
            } else if (type.equalsIgnoreCase("Label")) {
                itemType = UiElementType.Label;
            } else if (type.equalsIgnoreCase("Separator")) {
                itemType = UiElementType.Separator;
            } else if (type.equalsIgnoreCase("TopRibbonButton")) {
                itemType = UiElementType.TopRibbonButton;
            } else if (type.equalsIgnoreCase("BottomRibbonButton")) {
                itemType = UiElementType.BottomRibbonButton;
            } else if (type.equalsIgnoreCase("HiddenButton")) {
                itemType = UiElementType.HiddenButton;
            } else if (type.equalsIgnoreCase("TopSubTitle")) {
                itemType = UiElementType.TopSubTitle;
            } else {
                Logger.log(DEBUG, LOG_TAG, "Menuitem type none " + type, Log.ERROR);
                itemType = UiElementType.None;
            }
        } else {
            itemType = UiElementType.Button;
        }

        // finally require the visited setting for the menuitem
        if ((visited != null) && visited.equalsIgnoreCase("true")) {
            checked = true;
        }

        if (text != null && text.length() > 0) {
            this.title = text;
        }

        // options are split into name/value pairs
        if (optionsString != null && optionsString.length() > 0) {
            // Entries that do not split into exactly two tokens are dropped, and names and values
            // are trimmed.
            String[] optionsList = AppUtils.ITEM_SPLITTER.split(optionsString);
            PluginVariable parameter;
            for (String option : optionsList) {
                Logger.debug(DEBUG, LOG_TAG, "splitted item: " + option);
                String[] optionTokens = AppUtils.PAIR_SPLITTER.split(option);
                if (optionTokens.length == 2) {
                    parameter = new PluginVariable(optionTokens[0].trim(), optionTokens[1].trim());
                    options.add(parameter);
                }
            }

            // ShowOnlineMenuStatus is looked up among the parsed options with "false" as the
            // default, so only a "true" value in any case turns it on.
            String showOnlineMenuStatus = PluginHelper.findValueOrDefault(options, "ShowOnlineMenuStatus", "false");
            if (showOnlineMenuStatus.equalsIgnoreCase("true")) {
                showOnlineStatus = true;
            }
        }

        // A null view means ListView; a value that matches none of the three names leaves the
        // sub-level's style as MenuLevel set it.
        if (view == null || view.equalsIgnoreCase("ListView")) {
            subItems.setStyle(ViewType.ListView);
        } else if (view.equalsIgnoreCase("GridView")) {
            subItems.setStyle(ViewType.GridView);
        } else if (view.equalsIgnoreCase("Webview")) {
            subItems.setStyle(ViewType.WebView);
        }
    }

    /**
     * Every call replaces the current event, but only the first event ever passed in becomes the
     * default, so later calls change what runs now but not what a reset returns to.
     */
    public void setEvent(PluginEvent e) {

        // On item reset set back default event, if exists.
        if (defaultEvent == null) {
            defaultEvent = e;
        }

        Logger.debug(DEBUG, LOG_TAG, "for menuitem " + getItemId() + " add event " + e.getId());
        event = e;
    }

    /**
     * Clears the parsed-online-content flag and passes session on to resetEvent, which restores
     * the default event.
     */
    public void reset(String session) {
        onlineContentParsed = false;
        resetEvent(session);
    }

    /**
     * Returns only -1 or 1. This item goes after op when its own id is -1 or -2, and before op
     * when only op has such an id. Otherwise it goes first only when its id is smaller: ids 5
     * against 9 give -1, 5 against -1 gives -1, and -1 against 5 gives 1.
     */
    public int compareItems(PluginMenuItem op) {
        if ((itemId == -1) || (itemId == -2)) {
            return 1;
        } else if ((op.itemId == -1) || (op.itemId == -2)) {
            return -1;
        } else if (itemId < op.itemId) {
            return -1;
        } else {
            return 1;
        }
    }

    @Override
    public int compareTo(Object o) {
        // Throws ClassCastException for anything that is not a PluginMenuItem.
        return compareItems((PluginMenuItem) o);
    }

    public long getIndex() {
        return index;
    }

    public PluginEvent getEvent() {
        return event;
    }

    @Override
    public boolean equals(Object obj) {
        // "null instanceof [type]" also returns false
        if (!(obj instanceof PluginMenuItem)) {
            return false;
        }

        // Equality needs the same id and the same position; the sub-item counts are only logged,
        // not compared.
        PluginMenuItem r = (PluginMenuItem) obj;
        if (r.itemId.compareTo(itemId) == 0) {
            if (r.position == position) {

                Logger.debug(DEBUG, LOG_TAG, "MenuItem match " + itemId + " size was " + r.subItems.getMenuItems().size() + " and " + subItems.getMenuItems().size());
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the colour that styles holds for the attribute.
     */
    public int readAttribute(int attribute) {
        return styles.getColor(attribute);
    }

    public int readAttributeOr(int attribute, int defaultValue) {
        return styles.getColorOrDefault(attribute, defaultValue);
    }

    /**
     * Returns the size that styles holds for the attribute.
     */
    public int readAttributeAlt(int attribute) {
        return styles.getSize(attribute);
    }

    @Override
    public int hashCode() {
        Logger.debug(DEBUG, LOG_TAG, "hashCode: " + itemId.hashCode());
        // Overriding the hashCode() is required when overriding equals()
        // Using only the elements that we actually check in the overridden equals().
        return itemId.hashCode();
    }

    /**
     * Returns the size that styles holds for attribute, or defaultValue; nothing is stored.
     */
    public int writeAttribute(int attribute, int defaultValue) {
        return styles.getSizeOrDefault(attribute, defaultValue);
    }

    public long getItemId() {
        return itemId;
    }

    public void setSubItems(MenuLevel subItems) {
        this.subItems = subItems;
    }

    public String getName() {
        // The text comes from the LanguageText for the current locale, filled from itemText in the
        // constructor.
        return name.getLocaleText();
    }

    
    public MenuLevel getSubItems() {
        return subItems;
    }
    

    public long getIndexValue() {
        return index;
    }

    public long getPosition() {
        return position;
    }

    public boolean hasEvent() {
        if (event == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Sets fetched; evId does not affect the result.
     */
    public void markFetched(long evId) {
        fetched = true;
    }

    public boolean isOnlineContentParsed() {
        return onlineContentParsed;
    }

    /**
     * Builds one log entry with this item's id, name and position. When an event is set, it adds
     * one line per task with the task's URL-decoded inputs. It then recurses depth-first into
     * every sub-item, so each node is logged before its children.
     */
    public void logTree() {

        String item = System.getProperty("line.separator") + "******************" + System.getProperty("line.separator");
        String item2 = "MenuItem: " + getItemId() + " " + getName() + " p:" + position;
        item = item + item2;
        if (event != null) {
            ArrayList<PluginTask> tasksOut = event.getTasks();
            String item3;
            for (PluginTask task : tasksOut) {
                item3 = "        Task: " + task.getId() + " " + task.getName() + " " + task.getTaskType2() + " " + PluginHelper.urlDecode(task.getInputsText());
                item = item + System.getProperty("line.separator") + item3;
            }
        }
        Logger.debug(DEBUG, LOG_TAG, item);
        for (PluginMenuItem mi1 : (ArrayList<PluginMenuItem>) getSubItems().getMenuItems()) {
            Logger.debug(DEBUG, LOG_TAG, getItemId() + " " + getName() + " has subitem " + mi1.getItemId() + " " + mi1.getName());
            mi1.logTree();
        }
    }

    /**
     * source only labels the debug line.
     */
    public void markOnlineContentParsed(String source) {
        Logger.debug(DEBUG, LOG_TAG, source + " sets OnlineContentParsed");
        onlineContentParsed = true;
    }

    /**
     * An empty title matches, and so does a title with no "=" once resources are replaced. A bare
     * "=" also matches. Any other title matches only when it splits into exactly two equal sides.
     */
    public boolean isTextMatching() {
        if (title.length() > 0) {
            String t = PluginController.getInstance().replaceGetResources(title);
            if (t.contains("=")) {
                String[] tokens = t.split("=");

                if (t.length() == 1 && t.equalsIgnoreCase("=")) {
                    return true;
                } else {
                    // "x=x" matches, while "x=y", "a=b=c" and "x=" do not; for "x=" the split
                    // drops the empty tail and leaves one token.
                    if ((tokens.length == 2) && (tokens[0].equals(tokens[1]))) {
                        return true;
                    } else {
                        return false;
                    }
                }
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Puts back the first event ever set, or null if setEvent was never called.
     */
    public void resetEvent(String session) {
        event = defaultEvent;
    }
}
