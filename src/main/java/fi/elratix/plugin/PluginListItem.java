/*
 * Models one entry of a plugin list: display texts, an icon bitmap, a task state, and optional
 * code ranges that decide whether a given code belongs to the entry. Ranges arrive one at a time
 * through addCodeRange, or as a comma-separated list through setCodeRanges. isCodeInRange walks
 * them in order. Equality and hashing use only itemId, so entries with the same id count as the
 * same entry in sets and map keys.
 */
package fi.elratix.plugin;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

import fi.elratix.upcode.AppUtils;

public class PluginListItem {
    private static final String TAG = "PluginListItem";
    private static final boolean DEBUG = false;
    public Bitmap icon;
    public String subtitle;
    public String title;
    public String name;

    public String code;
    /**
     * Sole basis of equals and hashCode, and the key the icon threads pass to ImageLoader.
     */
    public int itemId;
    public String iconUrl;
    public String detailUrl;

    public int sortOrder;
    public long createdTime;
    public long lastUpdate;

    public boolean selected;
    public boolean enabled = false;
    /**
     * Raw list of CodeRange, null until a range is added; isCodeInRange treats null as matching
     * nothing.
     */
    ArrayList codeRanges = null;
    private TaskState state = TaskState.NotStarted;

    public PluginListItem() {
    }

    public PluginListItem(String code, int itemId, String name, String subtitle, Bitmap icon) {
        this.code = code;
        this.itemId = itemId;
        this.name = name;
        // A null subtitle is stored as "", so callers can use it without a null check.
        this.subtitle = subtitle == null ? "" : subtitle;
        this.icon = icon;
    }

    /**
     * The whole string goes through the single-code CodeRange constructor, so it becomes one start
     * code even if it contains ';'; for example, "A;B" keeps only "A".
     */
    void addCodeRange(String coderange) {
        if(codeRanges == null)
            codeRanges = new ArrayList();
        codeRanges.add(new CodeRange(coderange));
    }

    public TaskState getState() {
        return state;
    }

    public boolean isCodeInRange(String code) {
        Logger.log(DEBUG, TAG, "isCodeInRange - code" + code);

        if(codeRanges == null) {
            Logger.log(DEBUG, TAG, "isCodeInRange - codes null - return false " + code);
            return false;
        }

        // Ranges are checked in insertion order and the first match returns true, so duplicates do
        // no harm.
        Enumeration codesElement = Collections.enumeration(codeRanges);
        while(codesElement.hasMoreElements()) {
            CodeRange element = (CodeRange) codesElement.nextElement();
            Logger.log(DEBUG, TAG, element.rangeEnd == null ? "UpCodeCode is code not range" : "PluginListitem isCodeInRange: isrange: " + element.isRange + " start:" + element.rangeStart + " end: " + element.rangeEnd);
            // Single codes are compared with AppUtils.matchesCode against rangeStart alone.
            if(!element.isRange) {
                Logger.log(DEBUG, TAG, "JUST A START CODE element.startCode:" + element.rangeStart + " code: " + code);
                if(AppUtils.matchesCode(element.rangeStart, code)) {
                    return true;
                }
            } else {
                String startCode = element.rangeStart;
                String endCode = element.rangeEnd;
                // Both comparisons must return 0 or less. The argument order differs between them:
                // code comes first against startCode, but endCode comes first against code, so
                // keep that order when editing.
                if(AppUtils.compareCodes(code, startCode) <= 0 && AppUtils.compareCodes(endCode, code) <= 0)
                    return true;
            }
        }
        Logger.log(DEBUG, TAG, "isCodeInRange - return false ");
        return false;
    }

    /**
     * Splits the list on commas and appends to any existing ranges. Elements starting with "M"
     * become single codes, other elements containing ';' become start/end pairs, and the rest are
     * dropped. So "M1234567,100;200,abc" adds start code "M123456" and the range 100 to 200, and
     * nothing for "abc". An element like "5;" splits into one part and throws
     * ArrayIndexOutOfBoundsException, which is not caught.
     */
    void setCodeRanges(String codeRangeList) {
        try {
            if(codeRanges == null)
                codeRanges = new ArrayList();
            for(String element : codeRangeList.toString().split(",")) {
                if(element.startsWith("M"))
                    codeRanges.add(new CodeRange(element));
                else if(element.contains(";"))
                    codeRanges.add(new CodeRange(element.split(";")[0], element.split(";")[1]));
            }
        } catch(NullPointerException e) {
            // A null list lands here: the error is logged, and codeRanges stays non-null but
            // unchanged.
            e.printStackTrace();
            Logger.logWithPriority(DEBUG, TAG, "setcoderange error " + codeRangeList, Log.ERROR);
        }
    }

    public void setState(TaskState state) {
        this.state = state;
    }

    /**
     * Items are equal when their itemId matches, regardless of titles, icon or ranges; null fails
     * the instanceof test.
     */
    @Override
    public boolean equals(Object obj) {

        if (!(obj instanceof PluginListItem))
            return false;
        PluginListItem item = (PluginListItem)obj;
        if(item.itemId == this.itemId) {
            Logger.log(DEBUG, TAG, "Variables match " + this.itemId);
            return true;
        }
        return false;
    }

    /**
     * Returns itemId itself, which keeps hashCode consistent with equals.
     */
    @Override
    public int hashCode() {
        Logger.log(DEBUG, TAG, "hashCode: " + this.itemId);
        return this.itemId;
    }
}
