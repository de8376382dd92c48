/*
 * Mutable holder for a name, an offset, a disk start, a version, flags and an entry count.
 */
package zip.model;

public class ZipEntryMeta
{
    private int diskStart;
    /**
     * Held as a long so that offsets past the int range fit; the -1 start value works here as
     * well.
     */
    private long offset;
    private String name;
    private int version;
    private int flags;
    private int entryCount;
    
    /**
     * Every numeric field starts at -1 instead of Java's default 0, so a getter whose setter has
     * not run returns -1 and can be told apart from a real zero. The name starts null.
     */
    public ZipEntryMeta() {
        this.offset = -1L;
        this.diskStart = -1;
        this.entryCount = -1;
        this.name = null;
        this.flags = -1;
        this.version = -1;
    }
    
    public int getDiskStart() {
        return this.diskStart;
    }
    
    public int getEntryCount() {
        return this.entryCount;
    }
    
    public int getFlags() {
        return this.flags;
    }
    
    public String getName() {
        return this.name;
    }
    
    public long getOffset() {
        return this.offset;
    }
    
    public int getVersion() {
        return this.version;
    }
    
    public void setDiskStart(final int diskStart) {
        this.diskStart = diskStart;
    }
    
    public void setEntryCount(final int entryCount) {
        this.entryCount = entryCount;
    }
    
    public void setFlags(final int flags) {
        this.flags = flags;
    }
    
    public void setName(final String name) {
        this.name = name;
    }
    
    public void setOffset(final long offset) {
        this.offset = offset;
    }
    
    public void setVersion(final int version) {
        this.version = version;
    }
}
