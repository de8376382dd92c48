/*
 * Pairs a ZipEndRecord with a raw ArrayList of entries. Both are stored by reference, so later
 * changes to the list show through getEntries.
 */
package zip.model;

import java.util.ArrayList;

public class ZipEntryContainer
{
    private ZipEndRecord end;
    private ArrayList central;
    
    public ArrayList getEntries() {
        return this.central;
    }
    
    public ZipEndRecord getHeader() {
        return this.end;
    }
    
    public void setEntries(final ArrayList central) {
        this.central = central;
    }
    
    public void setHeader(final ZipEndRecord end) {
        this.end = end;
    }
}
