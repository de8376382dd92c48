/*
 * Mutable holder for a comment string, a disk number and a total entry count, with no validation.
 * Until the setters run, the counts read 0 and the comment reads null.
 */
package zip.model;

public class ZipEndRecord
{
    private String comment;
    private int diskNumber;
    private int totalEntries;
    
    public String getComment() {
        return this.comment;
    }
    
    public int getDiskNumber() {
        return this.diskNumber;
    }
    
    public int getTotalEntries() {
        return this.totalEntries;
    }
    
    public void setComment(final String comment) {
        this.comment = comment;
    }
    
    public void setDiskNumber(final int diskNumber) {
        this.diskNumber = diskNumber;
    }
    
    public void setTotalEntries(final int totalEntries) {
        this.totalEntries = totalEntries;
    }
}
