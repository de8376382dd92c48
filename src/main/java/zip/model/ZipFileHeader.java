/*
 * Mutable holder for the fields of one header: name, sizes, CRC, flags, method, version,
 * modification time, header offset and extra bytes. The sizes are long, while crc, headerOffset
 * and modifiedTime are int. No setter validates or converts its input.
 */
package zip.model;

public class ZipFileHeader
{
    private long compressedSize;
    /**
     * A 32-bit checksum held in a signed int reads negative when its top bit is set, so 0x80000000
     * shows as -2147483648. Mask it with 0xFFFFFFFFL to get the unsigned value.
     */
    private int crc;
    /**
     * Stored and returned by reference, so changes to the caller's array show through getExtra.
     */
    private byte[] extra;
    private String fileName;
    private int flags;
    /**
     * An int, unlike the long sizes, so offsets above 2147483647 cannot be stored here.
     */
    private int headerOffset;
    private int method;
    private int modifiedTime;
    private long uncompressedSize;
    private int version;
    
    public int getCrc() {
        return this.crc;
    }
    
    public long getCompressedSize() {
        return this.compressedSize;
    }
    
    public String getFileName() {
        return this.fileName;
    }
    
    public int getFlags() {
        return this.flags;
    }
    
    public byte[] getExtra() {
        return this.extra;
    }
    
    public int getHeaderOffset() {
        return this.headerOffset;
    }
    
    public int getMethod() {
        return this.method;
    }
    
    public int getModifiedTime() {
        return this.modifiedTime;
    }
    
    public long getUncompressedSize() {
        return this.uncompressedSize;
    }
    
    public int getVersion() {
        return this.version;
    }
    
    public void setCompressedSize(final long compressedSize) {
        this.compressedSize = compressedSize;
    }
    
    public void setCrc(final int crc) {
        this.crc = crc;
    }
    
    public void setExtra(final byte[] extra) {
        this.extra = extra;
    }
    
    public void setFileName(final String fileName) {
        this.fileName = fileName;
    }
    
    public void setFlags(final int flags) {
        this.flags = flags;
    }
    
    public void setHeaderOffset(final int headerOffset) {
        this.headerOffset = headerOffset;
    }
    
    public void setMethod(final int method) {
        this.method = method;
    }
    
    public void setModifiedTime(final int modifiedTime) {
        this.modifiedTime = modifiedTime;
    }
    
    public void setUncompressedSize(final long uncompressedSize) {
        this.uncompressedSize = uncompressedSize;
    }
    
    public void setVersion(final int version) {
        this.version = version;
    }
}
