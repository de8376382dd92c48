/*
 * Mutable holder for an int start, an int end and a label. Nothing checks that start does not
 * exceed end, and all three read 0 or null until set.
 */
package zip.model;

public class ZipSegment
{
    private int start;
    private int end;
    private String label;
    
    public int getEnd() {
        return this.end;
    }
    
    public String getLabel() {
        return this.label;
    }
    
    public int getStart() {
        return this.start;
    }
    
    public void setEnd(final int end) {
        this.end = end;
    }
    
    public void setLabel(final String label) {
        this.label = label;
    }
    
    public void setStart(final int start) {
        this.start = start;
    }
}
