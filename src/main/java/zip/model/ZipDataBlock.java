/*
 * Mutable holder for a byte array with a long offset and an int length. The array is stored and
 * returned by reference, and nothing checks that the length fits within it.
 */
package zip.model;

public class ZipDataBlock
{
    private byte[] data;
    private long offset;
    private int length;
    
    public byte[] getData() {
        return this.data;
    }
    
    public long getOffset() {
        return this.offset;
    }
    
    public int getLength() {
        return this.length;
    }
    
    public void setData(final byte[] data) {
        this.data = data;
    }
    
    public void setOffset(final long offset) {
        this.offset = offset;
    }
    
    public void setLength(final int length) {
        this.length = length;
    }
}
